/*
 * Captures List<String> for Gson, whose generic argument erasure would drop.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class StringListTypeToken7 : TypeToken<List<String>>()
