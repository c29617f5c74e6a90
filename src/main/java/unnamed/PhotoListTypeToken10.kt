/*
 * Captures the generic type List<Photo>? at runtime for Gson deserialization.
 */
package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

class PhotoListTypeToken10 : TypeToken<List<Photo>?>()
