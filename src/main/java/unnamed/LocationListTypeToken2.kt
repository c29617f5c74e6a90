/*
 * Gives Gson the full generic type List<LocationInfoEmbed> to use when deserializing.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class LocationListTypeToken2 : TypeToken<List<LocationInfoEmbed>>()
