/*
 * Subclassing TypeToken keeps the Map<String, Any?> generic type at runtime so Gson can
 * deserialize into it.
 */
package unnamed

class MapTypeToken2 : com.google.gson.reflect.TypeToken<Map<String, Any?>>()
