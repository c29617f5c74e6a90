package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

/**
 * The subclass keeps the List<Photo> type, which erasure would drop, for Gson.
 */
class PhotoListTypeToken : TypeToken<List<Photo>>()
