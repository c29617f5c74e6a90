/*
 * A second Gson TypeToken subclass capturing the same List<Photo> type.
 */
package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

internal class PhotoListTypeTokenCopy : TypeToken<List<Photo>>()
