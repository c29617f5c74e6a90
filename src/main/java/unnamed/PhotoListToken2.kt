/*
 * Gson TypeToken subclass that keeps the List<Photo> element type for deserialization.
 */
package unnamed

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

class PhotoListToken2 : TypeToken<List<Photo>>()
