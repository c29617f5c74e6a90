/*
 * Builds a Lab from one JSON object through two local helpers, str for text and bool for flags,
 * with snake_case fallbacks chained after the camelCase key. Scanner models are handed back to the
 * context one element at a time.
 */
package com.selrotec.data.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

/**
 * Lenient Lab JSON: accepts camelCase or snake_case keys for several fields, treats empty strings
 * as null, reads flags only from JSON booleans, and skips scanner models that fail to parse.
 */
class LabDeserializer : JsonDeserializer<Lab> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): Lab {
        // asJsonObject throws if the element is not an object, so an array or primitive in place
        // of a lab fails the parse.
        val o = json.asJsonObject

        // Reads one key and returns numbers and booleans as their text. Arrays, objects, null and
        // the empty string give null, so the caller's elvis can try the alias.
        fun str(name: String): String? {
            val e = o.get(name) ?: return null
            if (e.isJsonNull) return null
            return when {
                e.isJsonPrimitive -> {
                    val s = e.asString
                    s.takeIf { it.isNotEmpty() }
                }
                else -> null
            }
        }

        fun bool(vararg keys: String): Boolean {
            for (k in keys) {
                val e = o.get(k) ?: continue
                if (e.isJsonNull) continue
                // A string "true" or the number 1 is ignored and the next key is tried. If no key
                // holds a boolean, the flag is false.
                if (e.isJsonPrimitive && e.asJsonPrimitive.isBoolean) {
                    return e.asBoolean
                }
            }
            return false
        }

        // A missing id or name becomes an empty string, since the constructor needs non-null
        // values.
        val id = str("id").orEmpty()
        val name = str("name").orEmpty()
        // A missing or non-array value gives null. Elements that throw are dropped, and a list
        // left empty also becomes null.
        val scannerModels: List<ScannerModelInfo>? =
            o.get("scannerModels")?.takeIf { it.isJsonArray }
                ?.asJsonArray
                ?.mapNotNull {
                    try {
                        context.deserialize<ScannerModelInfo>(it, ScannerModelInfo::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
                ?.takeIf { it.isNotEmpty() }
        return Lab(
            id = id,
            name = name,
            city = str("city"),
            country = str("country"),
            tagline = str("tagline"),
            url = str("url"),
            appUrl = str("appUrl") ?: str("app_url"),
            coverUrl = str("coverUrl") ?: str("cover_url"),
            coverObjectKey = str("coverObjectKey") ?: str("cover_object_key"),
            scannerModels = scannerModels,
            acceptsBackendOrders = bool("acceptsBackendOrders", "accepts_backend_orders"),
            everAcceptedBackendOrders = bool("everAcceptedBackendOrders", "ever_accepted_backend_orders"),
            trialRun = bool("trialRun", "trial_run"),
            serviceQrCodeUrl = str("serviceQrCodeUrl") ?: str("service_qr_code_url"),
        )
    }
}
