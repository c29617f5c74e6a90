/*
 * Captures the generic type List<LocationInfoEmbed?> so Gson can deserialize into it.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class LocationInfoEmbedListTypeToken : TypeToken<List<LocationInfoEmbed?>>()
