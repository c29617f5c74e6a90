package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

/** Gson type token for a list of [Photo]. */
class PhotoListTypeToken4 : TypeToken<List<Photo>>()
