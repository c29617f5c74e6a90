package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

/**
 * Captures List<Photo> as a Gson type token so the element type is kept at runtime.
 */
class PhotoListType : TypeToken<List<Photo>>()
