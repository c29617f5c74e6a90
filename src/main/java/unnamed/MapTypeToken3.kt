package unnamed

import com.google.gson.reflect.TypeToken

/** Reusable TypeToken for Map<String, Any?> deserialization. */
class MapTypeToken3 : TypeToken<Map<String, Any?>>()
