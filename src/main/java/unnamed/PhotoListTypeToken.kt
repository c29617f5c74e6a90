/*
 * Gson TypeToken subclass that keeps List<Photo> as its type argument despite erasure.
 */
package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

internal class PhotoListTypeToken : TypeToken<List<Photo>>()
