/*
 * Gives Gson the full generic type List<LensRef>, despite type erasure.
 */
package unnamed

import com.selrotec.data.model.LensRef
import com.google.gson.reflect.TypeToken

class LensRefListTypeToken : TypeToken<List<LensRef>>()
