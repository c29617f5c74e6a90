/*
 * Captures List<Photo> for Gson, whose generic argument erasure would drop.
 */
package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

class PhotoListTypeToken17 : TypeToken<List<Photo>>()
