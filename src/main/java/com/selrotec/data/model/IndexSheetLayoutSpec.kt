/*
 * Turns a Gson layout object into an immutable spec. fromJsonObject pulls each field through
 * readDouble or readInt, which try a camelCase key and then a snake_case one, and accept either
 * JSON numbers or numeric strings. Missing fields take the constructor defaults, except the first
 * slot's position: if it is missing, the result is null.
 */
package com.selrotec.data.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * Index-sheet layout: position of the first slot, width/height of one slot, slots per row, and
 * gaps between columns/rows.
 */
data class IndexSheetLayoutSpec(
    val version: Int = 1,
    val firstSlotX: Double = 0.0,
    val firstSlotY: Double = 0.0,
    val slotWidth: Double = 0.0,
    val slotHeight: Double = 0.0,
    val slotsPerRow: Int = 6,
    val columnGap: Double = 0.0,
    val rowGap: Double = 0.0
) {
    companion object {
        /**
         * Returns the value of the first key that holds a number, or a string that parses after
         * trimming. Nulls, arrays, objects, booleans and unparseable strings fall through to the
         * next key. For example, first_slot_x given as " 12.5 " yields 12.5 when firstSlotX is
         * absent.
         */
        private fun readDouble(obj: JsonObject, vararg keys: String): Double? {
            for (k in keys) {
                val e: JsonElement = obj.get(k) ?: continue
                if (e.isJsonNull) continue
                if (!e.isJsonPrimitive) continue
                val p: JsonPrimitive = e.asJsonPrimitive
                when {
                    p.isNumber -> return p.asDouble
                    p.isString -> p.asString.trim().toDoubleOrNull()?.let { return it }
                }
            }
            return null
        }

        private fun readInt(obj: JsonObject, vararg keys: String): Int? {
            for (k in keys) {
                val e: JsonElement = obj.get(k) ?: continue
                if (e.isJsonNull) continue
                if (!e.isJsonPrimitive) continue
                val p: JsonPrimitive = e.asJsonPrimitive
                when {
                    p.isNumber -> return p.asInt
                    // A string like "6.0" fails toIntOrNull, so it is skipped rather than
                    // truncated, and the next key or the default is used.
                    p.isString -> p.asString.trim().toIntOrNull()?.let { return it }
                }
            }
            return null
        }

        /**
         * Parses a layout object (camelCase or snake_case keys). Returns null if the first slot's
         * position is missing.
         */
        fun fromJsonObject(obj: JsonObject): IndexSheetLayoutSpec? {
            val firstSlotX = readDouble(obj, "firstSlotX", "first_slot_x") ?: return null
            val firstSlotY = readDouble(obj, "firstSlotY", "first_slot_y") ?: return null
            // Version has no snake_case alias, and a non-integer string here still yields the
            // default 1.
            val version = readInt(obj, "version") ?: 1
            val slotWidth = readDouble(obj, "slotWidth", "slot_width") ?: 0.0
            val slotHeight = readDouble(obj, "slotHeight", "slot_height") ?: 0.0
            // slotsPerRow is not range-checked, so 0 or a negative count passes through unchanged.
            val slotsPerRow = readInt(obj, "slotsPerRow", "slots_per_row") ?: 6
            val columnGap = readDouble(obj, "columnGap", "column_gap") ?: 0.0
            val rowGap = readDouble(obj, "rowGap", "row_gap") ?: 0.0
            return IndexSheetLayoutSpec(
                version = version,
                firstSlotX = firstSlotX,
                firstSlotY = firstSlotY,
                slotWidth = slotWidth,
                slotHeight = slotHeight,
                slotsPerRow = slotsPerRow,
                columnGap = columnGap,
                rowGap = rowGap,
            )
        }
    }
}
