/*
 * Subclassing TypeToken keeps the List<Photo>? type argument at runtime, so Gson can deserialize
 * JSON arrays into photo lists.
 */
package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

class PhotoListTypeToken13 : TypeToken<List<Photo>?>()
