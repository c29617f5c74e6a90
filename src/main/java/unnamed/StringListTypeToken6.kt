/*
 * Captures the List<String> type so Gson can deserialise generic lists.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class StringListTypeToken6 : TypeToken<List<String>>()
