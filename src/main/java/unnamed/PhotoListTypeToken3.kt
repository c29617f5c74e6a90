/*
 * Captures the full generic type List<Photo> so Gson can deserialize photo lists.
 */
package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

internal class PhotoListTypeToken3 : TypeToken<List<Photo>>()
