/*
 * Gson deserializer that yields a string-keyed map from either a JSON object or a string holding
 * JSON text. A missing element, JSON null, a blank string, unparsable text, numbers, booleans and
 * arrays all return null, as does a null context.
 */
package com.selrotec.data.remote.sync

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class FlexibleJsonObjectDeserializer : JsonDeserializer<Map<String, Any>?> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Map<String, Any>? {
        if (json == null || json.isJsonNull) return null
        val mapType = object : TypeToken<Map<String, Any>>() {}.type

        if (json.isJsonObject) {
            return context?.deserialize(json, mapType)
        }

        // A string is unwrapped here: the text {"k":"v"} is trimmed, parsed, then mapped to k ->
        // v.
        if (json.isJsonPrimitive && json.asJsonPrimitive.isString) {
            val raw = json.asString.trim()
            if (raw.isEmpty()) return null
            return try {
                context?.deserialize(JsonParser.parseString(raw), mapType)
            } catch (e: JsonParseException) {
                null
            }
        }

        return null
    }
}
