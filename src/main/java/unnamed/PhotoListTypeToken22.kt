/*
 * Holds a Gson type token for the generic type List<Photo>.
 */
package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the List<Photo> type argument readable at runtime despite erasure.
 */
class PhotoListTypeToken22 : TypeToken<List<Photo>>()
