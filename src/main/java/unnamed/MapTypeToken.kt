/*
 * Captures the full generic type Map<String, Any?> so Gson can deserialize JSON objects into
 * string-keyed maps.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class MapTypeToken : TypeToken<Map<String, Any?>>()
