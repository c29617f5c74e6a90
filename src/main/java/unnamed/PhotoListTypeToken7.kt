/*
 * Captures the generic type List<Photo> so Gson can deserialize photo lists.
 */
package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

class PhotoListTypeToken7 : TypeToken<List<Photo>>() {
}
