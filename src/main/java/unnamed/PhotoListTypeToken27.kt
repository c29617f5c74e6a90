package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

/**
 * [Photo] 列表的 Gson [TypeToken]，用于反序列化泛型列表。
 */
class PhotoListTypeToken27 : TypeToken<List<Photo>>()
