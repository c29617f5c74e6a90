/*
 * Captures the generic type List<out Photo> so Gson can deserialize photo lists.
 */
package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

class PhotoListTypeToken14 : TypeToken<List<out Photo>>()
