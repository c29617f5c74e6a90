package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

/** PhotoListTypeToken：[List]&lt;[Photo]&gt; 的 TypeToken。 */
class PhotoListTypeToken : TypeToken<List<Photo>>()
