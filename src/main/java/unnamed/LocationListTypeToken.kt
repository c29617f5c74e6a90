/*
 * Captures List<LocationInfo> as a runtime type so Gson can deserialize such lists.
 */
package unnamed

import com.selrotec.data.model.LocationInfo
import com.google.gson.reflect.TypeToken

class LocationListTypeToken : TypeToken<List<LocationInfo>>()
