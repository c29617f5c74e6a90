/*
 * Captures List<Photo> as a runtime type so Gson can deserialize such lists.
 */
package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

class PhotoListTypeToken21 : TypeToken<List<Photo>>()
