/*
 * Gives Gson the full generic type List<Photo> to use when deserializing.
 */
package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

class PhotoListTypeToken26 : TypeToken<List<Photo>>()
