/*
 * Builds a FrameSizeDetailDto from server JSON one field at a time, so a single malformed value
 * becomes null or an empty name instead of failing the whole parse. Local helpers read the same
 * captured object. Each numeric field tries its camelCase key and then its snake_case key, and
 * accepts either a number or a numeric string. Input that is not an object gives the all-default
 * DTO.
 */
package com.selrotec.data.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

import java.lang.reflect.Type

class FrameSizeDetailDtoDeserializer : JsonDeserializer<FrameSizeDetailDto> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?,
    ): FrameSizeDetailDto {
        if (json == null || !json.isJsonObject) return FrameSizeDetailDto()
        val obj = json.asJsonObject

        // Returns the first key whose value is a number or a trimmed string that parses. For
        // example, {"gridWidth":"abc","grid_width":" 35.5 "} skips the first key and yields 35.5,
        // and no usable key yields null.
        fun parseDouble(vararg keys: String): Double? {
            for (key in keys) {
                val el = obj.get(key) ?: continue
                if (el.isJsonNull || !el.isJsonPrimitive) continue
                val prim = el.asJsonPrimitive
                when {
                    prim.isNumber -> return prim.asDouble
                    prim.isString -> {
                        val text = prim.asString.trim()
                        if (text.isNotEmpty()) {
                            text.toDoubleOrNull()?.let { return it }
                        }
                    }
                }
            }
            return null
        }

        // Uses the same key order as parseDouble, but a string such as "3.0" fails toIntOrNull and
        // falls through to the next key.
        fun parseInt(vararg keys: String): Int? {
            for (key in keys) {
                val el = obj.get(key) ?: continue
                if (el.isJsonNull || !el.isJsonPrimitive) continue
                val prim = el.asJsonPrimitive
                when {
                    prim.isNumber -> return prim.asInt
                    prim.isString -> {
                        val text = prim.asString.trim()
                        if (text.isNotEmpty()) {
                            text.toIntOrNull()?.let { return it }
                        }
                    }
                }
            }
            return null
        }

        fun parseId(): String? {
            val el = obj.get("id") ?: return null
            if (el.isJsonNull || !el.isJsonPrimitive) return null
            val prim = el.asJsonPrimitive
            return when {
                prim.isString -> prim.asString.trim().takeIf { it.isNotEmpty() }
                // A numeric id is kept as its text, so 42 and "42" give the same id, while a
                // boolean id gives null.
                prim.isNumber -> prim.asString.trim().takeIf { it.isNotEmpty() }
                else -> null
            }
        }

        // A name that is a number or a boolean keeps its text, and a missing, null, object or
        // array name becomes empty.
        return FrameSizeDetailDto(
            id = parseId(),
            name = obj.get("name")?.takeIf { it.isJsonPrimitive }?.asString ?: "",
            gridWidth = parseDouble("gridWidth", "grid_width"),
            gridHeight = parseDouble("gridHeight", "grid_height"),
            slotsPerRow = parseInt("slotsPerRow", "slots_per_row"),
            columnGap = parseDouble("columnGap", "column_gap"),
            stripTailCropPx = parseDouble("stripTailCropPx", "strip_tail_crop_px"),
            sortOrder = parseInt("sortOrder", "sort_order"),
        )
    }
}
