/*
 * Gathers the DX code, edge-number, contact-sheet and index-sheet settings of a film into one
 * immutable value, which can be filled in two ways. fromFlatModel assigns the same-named
 * properties of a FilmModel one by one. fromJsonObject reads each setting from a Gson JsonObject
 * under a camelCase key, and falls back to a snake_case key. On the JSON path every field goes
 * through one of four private typed readers. These readers skip absent or null entries and turn
 * blank or unreadable input into null, so a partial or empty object gives a style whose missing
 * settings are null. The nested layout object is passed to IndexSheetLayoutSpec's own parser.
 */
package com.selrotec.data.model

import com.google.gson.JsonObject

/**
 * Contact-sheet, index-sheet and DX code styling fields grouped in one object,
 * built either from the flat [FilmModel] fields or from a JSON object.
 */
data class FilmModelCatalogContactSheetStyle(
    val hasDxCode: Boolean? = null,
    val dxBits7To13: String? = null,
    val dxBits15To18: String? = null,
    val dxCodeColor: String? = null,
    val edgeLabelShort: String? = null,
    val edgeTopHasNumbers: Boolean? = null,
    val edgeTopNumberStartX: Double? = null,
    val edgeTopNumberStartY: Double? = null,
    val edgeTopNumberGap: Double? = null,
    val edgeTopNumberFontSize: Double? = null,
    val edgeTopNumberLoopEnabled: Boolean? = null,
    val edgeTopNumberLoopCount: Int? = null,
    val edgeTopNumberFontFamily: String? = null,
    val edgeTopNumberFontName: String? = null,
    val edgeTopNumberFontUrl: String? = null,
    val edgeTopHalfHasNumbers: Boolean? = null,
    val edgeTopHalfNumberStartX: Double? = null,
    val edgeTopHalfNumberStartY: Double? = null,
    val edgeTopHalfNumberGap: Double? = null,
    val edgeTopHalfNumberFontSize: Double? = null,
    val edgeTopHalfNumberLoopEnabled: Boolean? = null,
    val edgeTopHalfNumberLoopCount: Int? = null,
    val edgeTopHalfNumberFormat: String? = null,
    val edgeTopHalfNumberFontFamily: String? = null,
    val edgeTopHalfNumberFontName: String? = null,
    val edgeTopHalfNumberFontUrl: String? = null,
    val edgeBottomWholeHasNumbers: Boolean? = null,
    val edgeBottomWholeNumberStartX: Double? = null,
    val edgeBottomWholeNumberStartY: Double? = null,
    val edgeBottomWholeNumberGap: Double? = null,
    val edgeBottomWholeNumberFontSize: Double? = null,
    val edgeBottomWholeNumberLoopEnabled: Boolean? = null,
    val edgeBottomWholeNumberLoopCount: Int? = null,
    val edgeBottomWholeNumberFontFamily: String? = null,
    val edgeBottomWholeNumberFontName: String? = null,
    val edgeBottomWholeNumberFontUrl: String? = null,
    val edgeBottomHalfHasNumbers: Boolean? = null,
    val edgeBottomHalfNumberStartX: Double? = null,
    val edgeBottomHalfNumberStartY: Double? = null,
    val edgeBottomHalfNumberGap: Double? = null,
    val edgeBottomHalfNumberFontSize: Double? = null,
    val edgeBottomHalfNumberLoopEnabled: Boolean? = null,
    val edgeBottomHalfNumberLoopCount: Int? = null,
    val edgeBottomHalfNumberFormat: String? = null,
    val edgeBottomHalfNumberFontFamily: String? = null,
    val edgeBottomHalfNumberFontName: String? = null,
    val edgeBottomHalfNumberFontUrl: String? = null,
    val indexSheetBackgroundUrl: String? = null,
    val indexSheetLayout: IndexSheetLayoutSpec? = null,
) {
    // The companion holds the two factories and the JSON readers. The readers are private
    // extension functions, so they can be used only inside this companion and add nothing to
    // JsonObject anywhere else.
    companion object {
        /**
         * Assigns each property from the FilmModel property of the same name, with no defaulting
         * or conversion, so a null in the model stays null here. A field added to the class has to
         * be added here and in fromJsonObject too, because its default of null would otherwise
         * hide the omission.
         */
        fun fromFlatModel(m: FilmModel): FilmModelCatalogContactSheetStyle =
            FilmModelCatalogContactSheetStyle(
                hasDxCode = m.hasDxCode,
                dxBits7To13 = m.dxBits7To13,
                dxBits15To18 = m.dxBits15To18,
                dxCodeColor = m.dxCodeColor,
                edgeLabelShort = m.edgeLabelShort,
                edgeTopHasNumbers = m.edgeTopHasNumbers,
                edgeTopNumberStartX = m.edgeTopNumberStartX,
                edgeTopNumberStartY = m.edgeTopNumberStartY,
                edgeTopNumberGap = m.edgeTopNumberGap,
                edgeTopNumberFontSize = m.edgeTopNumberFontSize,
                edgeTopNumberLoopEnabled = m.edgeTopNumberLoopEnabled,
                edgeTopNumberLoopCount = m.edgeTopNumberLoopCount,
                edgeTopNumberFontFamily = m.edgeTopNumberFontFamily,
                edgeTopNumberFontName = m.edgeTopNumberFontName,
                edgeTopNumberFontUrl = m.edgeTopNumberFontUrl,
                edgeTopHalfHasNumbers = m.edgeTopHalfHasNumbers,
                edgeTopHalfNumberStartX = m.edgeTopHalfNumberStartX,
                edgeTopHalfNumberStartY = m.edgeTopHalfNumberStartY,
                edgeTopHalfNumberGap = m.edgeTopHalfNumberGap,
                edgeTopHalfNumberFontSize = m.edgeTopHalfNumberFontSize,
                edgeTopHalfNumberLoopEnabled = m.edgeTopHalfNumberLoopEnabled,
                edgeTopHalfNumberLoopCount = m.edgeTopHalfNumberLoopCount,
                edgeTopHalfNumberFormat = m.edgeTopHalfNumberFormat,
                edgeTopHalfNumberFontFamily = m.edgeTopHalfNumberFontFamily,
                edgeTopHalfNumberFontName = m.edgeTopHalfNumberFontName,
                edgeTopHalfNumberFontUrl = m.edgeTopHalfNumberFontUrl,
                edgeBottomWholeHasNumbers = m.edgeBottomWholeHasNumbers,
                edgeBottomWholeNumberStartX = m.edgeBottomWholeNumberStartX,
                edgeBottomWholeNumberStartY = m.edgeBottomWholeNumberStartY,
                edgeBottomWholeNumberGap = m.edgeBottomWholeNumberGap,
                edgeBottomWholeNumberFontSize = m.edgeBottomWholeNumberFontSize,
                edgeBottomWholeNumberLoopEnabled = m.edgeBottomWholeNumberLoopEnabled,
                edgeBottomWholeNumberLoopCount = m.edgeBottomWholeNumberLoopCount,
                edgeBottomWholeNumberFontFamily = m.edgeBottomWholeNumberFontFamily,
                edgeBottomWholeNumberFontName = m.edgeBottomWholeNumberFontName,
                edgeBottomWholeNumberFontUrl = m.edgeBottomWholeNumberFontUrl,
                edgeBottomHalfHasNumbers = m.edgeBottomHalfHasNumbers,
                edgeBottomHalfNumberStartX = m.edgeBottomHalfNumberStartX,
                edgeBottomHalfNumberStartY = m.edgeBottomHalfNumberStartY,
                edgeBottomHalfNumberGap = m.edgeBottomHalfNumberGap,
                edgeBottomHalfNumberFontSize = m.edgeBottomHalfNumberFontSize,
                edgeBottomHalfNumberLoopEnabled = m.edgeBottomHalfNumberLoopEnabled,
                edgeBottomHalfNumberLoopCount = m.edgeBottomHalfNumberLoopCount,
                edgeBottomHalfNumberFormat = m.edgeBottomHalfNumberFormat,
                edgeBottomHalfNumberFontFamily = m.edgeBottomHalfNumberFontFamily,
                edgeBottomHalfNumberFontName = m.edgeBottomHalfNumberFontName,
                edgeBottomHalfNumberFontUrl = m.edgeBottomHalfNumberFontUrl,
                indexSheetBackgroundUrl = m.indexSheetBackgroundUrl,
                indexSheetLayout = m.indexSheetLayout,
            )

        /**
         * Keys that are missing leave their fields null, so an empty object gives a style with
         * every field null. The snake_case names are literal strings and are not derived from the
         * camelCase ones, for example "dx_bits7_to13" rather than "dx_bits_7_to_13", so input must
         * match them exactly.
         */
        fun fromJsonObject(o: JsonObject): FilmModelCatalogContactSheetStyle {
            // Unlike the typed readers below, this fallback applies only when the camelCase key is
            // absent. If the camelCase key is present with JSON null, get returns a non-null
            // JsonNull, so the snake_case key is never read and the layout ends up null.
            val isEl = o.get("indexSheetLayout") ?: o.get("index_sheet_layout")
            // Only a JSON object is accepted. A string, number, array or null under the chosen key
            // gives a null layout rather than an error.
            val indexLayout = when {
                isEl == null -> null
                // Parsing of the nested object is left entirely to
                // IndexSheetLayoutSpec.fromJsonObject.
                isEl.isJsonObject -> IndexSheetLayoutSpec.fromJsonObject(isEl.asJsonObject)
                else -> null
            }
            // Each argument passes its camelCase key before its snake_case key. When both
            // spellings are present, the rules of the reader decide whether the camelCase value is
            // used or the lookup moves on to the snake_case key.
            return FilmModelCatalogContactSheetStyle(
                hasDxCode = o.boolOrNull("hasDxCode", "has_dx_code"),
                dxBits7To13 = o.strOrNull("dxBits7To13", "dx_bits7_to13"),
                dxBits15To18 = o.strOrNull("dxBits15To18", "dx_bits15_to18"),
                dxCodeColor = o.strOrNull("dxCodeColor", "dx_code_color"),
                edgeLabelShort = o.strOrNull("edgeLabelShort", "edge_label_short"),
                edgeTopHasNumbers = o.boolOrNull("edgeTopHasNumbers", "edge_top_has_numbers"),
                edgeTopNumberStartX = o.dblOrNull("edgeTopNumberStartX", "edge_top_number_start_x"),
                edgeTopNumberStartY = o.dblOrNull("edgeTopNumberStartY", "edge_top_number_start_y"),
                edgeTopNumberGap = o.dblOrNull("edgeTopNumberGap", "edge_top_number_gap"),
                edgeTopNumberFontSize = o.dblOrNull("edgeTopNumberFontSize", "edge_top_number_font_size"),
                edgeTopNumberLoopEnabled = o.boolOrNull("edgeTopNumberLoopEnabled", "edge_top_number_loop_enabled"),
                edgeTopNumberLoopCount = o.intOrNull("edgeTopNumberLoopCount", "edge_top_number_loop_count"),
                edgeTopNumberFontFamily = o.strOrNull("edgeTopNumberFontFamily", "edge_top_number_font_family"),
                edgeTopNumberFontName = o.strOrNull("edgeTopNumberFontName", "edge_top_number_font_name"),
                edgeTopNumberFontUrl = o.strOrNull("edgeTopNumberFontUrl", "edge_top_number_font_url"),
                edgeTopHalfHasNumbers = o.boolOrNull("edgeTopHalfHasNumbers", "edge_top_half_has_numbers"),
                edgeTopHalfNumberStartX = o.dblOrNull("edgeTopHalfNumberStartX", "edge_top_half_number_start_x"),
                edgeTopHalfNumberStartY = o.dblOrNull("edgeTopHalfNumberStartY", "edge_top_half_number_start_y"),
                edgeTopHalfNumberGap = o.dblOrNull("edgeTopHalfNumberGap", "edge_top_half_number_gap"),
                edgeTopHalfNumberFontSize = o.dblOrNull("edgeTopHalfNumberFontSize", "edge_top_half_number_font_size"),
                edgeTopHalfNumberLoopEnabled = o.boolOrNull("edgeTopHalfNumberLoopEnabled", "edge_top_half_number_loop_enabled"),
                edgeTopHalfNumberLoopCount = o.intOrNull("edgeTopHalfNumberLoopCount", "edge_top_half_number_loop_count"),
                edgeTopHalfNumberFormat = o.strOrNull("edgeTopHalfNumberFormat", "edge_top_half_number_format"),
                edgeTopHalfNumberFontFamily = o.strOrNull("edgeTopHalfNumberFontFamily", "edge_top_half_number_font_family"),
                edgeTopHalfNumberFontName = o.strOrNull("edgeTopHalfNumberFontName", "edge_top_half_number_font_name"),
                edgeTopHalfNumberFontUrl = o.strOrNull("edgeTopHalfNumberFontUrl", "edge_top_half_number_font_url"),
                edgeBottomWholeHasNumbers = o.boolOrNull("edgeBottomWholeHasNumbers", "edge_bottom_whole_has_numbers"),
                edgeBottomWholeNumberStartX = o.dblOrNull("edgeBottomWholeNumberStartX", "edge_bottom_whole_number_start_x"),
                edgeBottomWholeNumberStartY = o.dblOrNull("edgeBottomWholeNumberStartY", "edge_bottom_whole_number_start_y"),
                edgeBottomWholeNumberGap = o.dblOrNull("edgeBottomWholeNumberGap", "edge_bottom_whole_number_gap"),
                edgeBottomWholeNumberFontSize = o.dblOrNull("edgeBottomWholeNumberFontSize", "edge_bottom_whole_number_font_size"),
                edgeBottomWholeNumberLoopEnabled = o.boolOrNull("edgeBottomWholeNumberLoopEnabled", "edge_bottom_whole_number_loop_enabled"),
                edgeBottomWholeNumberLoopCount = o.intOrNull("edgeBottomWholeNumberLoopCount", "edge_bottom_whole_number_loop_count"),
                edgeBottomWholeNumberFontFamily = o.strOrNull("edgeBottomWholeNumberFontFamily", "edge_bottom_whole_number_font_family"),
                edgeBottomWholeNumberFontName = o.strOrNull("edgeBottomWholeNumberFontName", "edge_bottom_whole_number_font_name"),
                edgeBottomWholeNumberFontUrl = o.strOrNull("edgeBottomWholeNumberFontUrl", "edge_bottom_whole_number_font_url"),
                edgeBottomHalfHasNumbers = o.boolOrNull("edgeBottomHalfHasNumbers", "edge_bottom_half_has_numbers"),
                edgeBottomHalfNumberStartX = o.dblOrNull("edgeBottomHalfNumberStartX", "edge_bottom_half_number_start_x"),
                edgeBottomHalfNumberStartY = o.dblOrNull("edgeBottomHalfNumberStartY", "edge_bottom_half_number_start_y"),
                edgeBottomHalfNumberGap = o.dblOrNull("edgeBottomHalfNumberGap", "edge_bottom_half_number_gap"),
                edgeBottomHalfNumberFontSize = o.dblOrNull("edgeBottomHalfNumberFontSize", "edge_bottom_half_number_font_size"),
                edgeBottomHalfNumberLoopEnabled = o.boolOrNull("edgeBottomHalfNumberLoopEnabled", "edge_bottom_half_number_loop_enabled"),
                edgeBottomHalfNumberLoopCount = o.intOrNull("edgeBottomHalfNumberLoopCount", "edge_bottom_half_number_loop_count"),
                edgeBottomHalfNumberFormat = o.strOrNull("edgeBottomHalfNumberFormat", "edge_bottom_half_number_format"),
                edgeBottomHalfNumberFontFamily = o.strOrNull("edgeBottomHalfNumberFontFamily", "edge_bottom_half_number_font_family"),
                edgeBottomHalfNumberFontName = o.strOrNull("edgeBottomHalfNumberFontName", "edge_bottom_half_number_font_name"),
                edgeBottomHalfNumberFontUrl = o.strOrNull("edgeBottomHalfNumberFontUrl", "edge_bottom_half_number_font_url"),
                indexSheetBackgroundUrl = o.strOrNull("indexSheetBackgroundUrl", "index_sheet_background_url"),
                indexSheetLayout = indexLayout,
            )
        }

        /**
         * Returns the first value that is still non-empty after trimming. For example,
         * {"dxCodeColor": "  ", "dx_code_color": " abc "} gives "abc" because the blank camelCase
         * value is passed over. Returns null when every key is absent, null or blank.
         */
        private fun JsonObject.strOrNull(vararg keys: String): String? {
            for (k in keys) {
                // get returns Kotlin null only for an absent key; a key present with JSON null
                // comes back as JsonNull and is handled on the next line.
                val v = get(k) ?: continue
                // A null value therefore never reaches asString, which JsonNull does not support,
                // and the next key is tried instead.
                if (v.isJsonNull) continue
                // A number or boolean primitive comes back as its text, so true becomes "true".
                val s = v.asString.trim()
                if (s.isNotEmpty()) return s
            }
            return null
        }

        // A string value that is not a known yes/no spelling ends the lookup with null.
        private fun JsonObject.boolOrNull(vararg keys: String): Boolean? {
            // The first key that holds a JSON primitive decides the result, because a primitive is
            // always a boolean, string or number and each branch returns. Only absent keys, JSON
            // nulls, objects and arrays let the lookup move on to the next key.
            for (k in keys) {
                val e = get(k) ?: continue
                if (e.isJsonNull || !e.isJsonPrimitive) continue
                val p = e.asJsonPrimitive
                when {
                    p.isBoolean -> return p.asBoolean
                    // Matching ignores case and surrounding spaces, so " YES " gives true and
                    // "False" gives false.
                    p.isString -> when (p.asString.trim().lowercase()) {
                        "1", "true", "yes" -> return true
                        "0", "false", "no" -> return false
                        else -> return null
                    }
                    // Any nonzero number counts as true, so 2 gives true and 0 gives false.
                    p.isNumber -> return p.asInt != 0
                }
            }
            return null
        }

        /**
         * Reads a JSON number directly, or parses a trimmed string, so " 1.5 " gives 1.5.
         */
        private fun JsonObject.dblOrNull(vararg keys: String): Double? {
            for (k in keys) {
                val e = get(k) ?: continue
                if (e.isJsonNull || !e.isJsonPrimitive) continue
                val p = e.asJsonPrimitive
                when {
                    p.isNumber -> return p.asDouble
                    // A string that does not parse falls through to the next key instead of ending
                    // the lookup, so {"edgeTopNumberGap": "abc", "edge_top_number_gap": 2} gives
                    // 2.0. A boolean primitive matches no branch and is skipped the same way.
                    p.isString -> p.asString.trim().toDoubleOrNull()?.let { return it }
                }
            }
            // Reached only when no key held a number or a numeric string.
            return null
        }

        /**
         * Follows the same key order and the same skipping as dblOrNull, but reads whole numbers.
         */
        private fun JsonObject.intOrNull(vararg keys: String): Int? {
            for (k in keys) {
                val e = get(k) ?: continue
                if (e.isJsonNull || !e.isJsonPrimitive) continue
                val p = e.asJsonPrimitive
                when {
                    p.isNumber -> return p.asInt
                    // The string path needs whole-number text: "3" gives 3, while "3.0" or "2.7"
                    // fail toIntOrNull and the next key is tried. A JSON number goes through
                    // Gson's asInt conversion instead.
                    p.isString -> p.asString.trim().toIntOrNull()?.let { return it }
                }
            }
            return null
        }
    }
}
