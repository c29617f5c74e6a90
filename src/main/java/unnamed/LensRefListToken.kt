/*
 * Gson TypeToken subclass that keeps the List<LensRef> element type for deserialization.
 */
package unnamed

import com.selrotec.data.model.LensRef
import com.google.gson.reflect.TypeToken

class LensRefListToken : TypeToken<List<LensRef>>()
