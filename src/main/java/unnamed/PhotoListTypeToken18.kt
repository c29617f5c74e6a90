/*
 * Gson type token that keeps the generic List<Photo> type at runtime for deserialization.
 */
package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

class PhotoListTypeToken18 : TypeToken<List<Photo>>()
