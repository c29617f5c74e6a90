/*
 * Captures the generic type List<Photo> for Gson deserialization.
 */
package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

class PhotoListTypeToken5 : TypeToken<List<Photo>>()
