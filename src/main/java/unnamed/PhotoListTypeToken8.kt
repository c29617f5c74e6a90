/*
 * Captures the full generic type List<Photo> for Gson, which erasure would otherwise lose.
 */
package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

class PhotoListTypeToken : TypeToken<List<Photo>>()
