/*
 * Captures the List<String> type for Gson, which erasure would otherwise drop.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class StringListTypeToken3 : TypeToken<List<String>>()
