/*
 * Gson TypeToken that keeps the List<Photo> element type at runtime.
 */
package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

class PhotoListTypeToken : TypeToken<List<Photo>>()
