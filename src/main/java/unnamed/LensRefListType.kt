/*
 * Gson type token that keeps List<LensRef> element type for deserialization.
 */
package unnamed

import com.selrotec.data.model.LensRef
import com.google.gson.reflect.TypeToken

class LensRefListType : TypeToken<List<LensRef>>()
