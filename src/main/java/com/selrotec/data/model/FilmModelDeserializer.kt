/*
 * Builds a FilmModel from one JSON object, tolerating either key spelling, nulls and values of the
 * wrong JSON type. deserialize first defines local reader functions that look up one or more keys
 * and return null, an empty list or a default instead of throwing. It then reads every field
 * through them and passes the results to the FilmModel constructor. Cover images get an extra
 * merge step: a single main URL and a list of candidate URLs are combined so that the main image
 * leads the list. Nested layout and per-format edge styles are handed to fromJsonObject on their
 * own types.
 */
package com.selrotec.data.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type
import java.net.URI

/**
 * 自定义 Gson 反序列化器，容错地将 JSON 对象反序列化为 FilmModel。
 * 兼容 camelCase / snake_case 字段名、空值以及 JSON 类型不一致 (如布尔值为 0/1 或字符串)。
 */
class FilmModelDeserializer : JsonDeserializer<FilmModel> {

    /**
     * One normalized cover entry: url is trimmed and non-empty. isPrimary is true only when the
     * entry came from an object with a truthy primary-style flag; plain string entries always get
     * false.
     */
    data class CoverCandidate(
        val url: String,
        val isPrimary: Boolean
    )

    /**
     * json.asJsonObject throws in Gson when the element is not an object, so only the top level is
     * strict. The helpers below take the object as a parameter, which lets them also read nested
     * cover entries.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): FilmModel {
        val obj = json.asJsonObject

        // Local helpers to safely extract values
        fun parseString(obj: JsonObject, key: String): String? {
            // Numbers and booleans come back in string form, e.g. 36 gives "36". An empty string
            // becomes null so that "?:" chains fall through to the next spelling, but a
            // whitespace-only string is returned as is; callers that need it trimmed trim it
            // themselves.
            val element = obj.get(key) ?: return null
            return when {
                element.isJsonNull -> null
                element.isJsonPrimitive -> {
                    val value = element.asString
                    if (value.isEmpty()) null else value
                }
                else -> null
            }
        }

        /**
         * Keys are tried in order and the first usable value wins; a present but unusable value is
         * skipped. Example: {"frameCount":"x","frame_count":" 24 "} skips "x" and returns 24 from
         * the trimmed string.
         */
        fun parseInt(obj: JsonObject, vararg keys: String): Int? {
            for (key in keys) {
                val element = obj.get(key)
                if (element != null && !element.isJsonNull && element.isJsonPrimitive) {
                    val primitive = element.asJsonPrimitive
                    when {
                        primitive.isNumber -> return primitive.asInt
                        primitive.isString -> primitive.asString.trim().toIntOrNull()?.let { return it }
                    }
                }
            }
            return null
        }

        /**
         * Same key-by-key fallback as parseInt, but numbers and numeric strings become Double,
         * e.g. "1.5" gives 1.5.
         */
        fun parseDouble(obj: JsonObject, vararg keys: String): Double? {
            for (key in keys) {
                val element = obj.get(key)
                if (element != null && !element.isJsonNull && element.isJsonPrimitive) {
                    val primitive = element.asJsonPrimitive
                    when {
                        primitive.isNumber -> return primitive.asDouble
                        primitive.isString -> primitive.asString.trim().toDoubleOrNull()?.let { return it }
                    }
                }
            }
            return null
        }

        /**
         * Accepts JSON booleans, a fixed set of yes/no words in any case, and numbers. Unlike
         * parseInt, a string value never lets the search continue to later keys.
         */
        fun parseBool(obj: JsonObject, vararg keys: String): Boolean? {
            for (key in keys) {
                val element = obj.get(key)
                if (element != null && !element.isJsonNull && element.isJsonPrimitive) {
                    val primitive = element.asJsonPrimitive
                    when {
                        primitive.isBoolean -> return primitive.asBoolean
                        primitive.isString -> {
                            val value = primitive.asString.trim().lowercase()
                            // An unrecognized string ends the lookup without trying further keys
                            when (value) {
                                "true", "yes", "y", "1", "on" -> return true
                                "false", "no", "n", "0", "off" -> return false
                                else -> return null
                            }
                        }
                        // A number counts as true when its int value is nonzero, e.g. 2 gives true
                        // and 0 gives false.
                        primitive.isNumber -> return primitive.asInt != 0
                    }
                }
            }
            return null
        }

        /**
         * Returns null rather than an empty list when no key yields a usable entry, which the
         * caller uses to fall back to the single cover URL. Items may be plain strings or objects
         * carrying a URL under one of several keys. distinctBy keeps the first entry for each URL
         * together with that entry's flag.
         */
        fun parseCoverCandidates(obj: JsonObject): List<CoverCandidate>? {
            // Keys are tried in order; the first non-empty list wins.
            val keys = listOf("coverUrls", "cover_urls", "covers", "coverList", "cover_list")
            for (key in keys) {
                val element = obj.get(key) ?: continue
                // A key holding null or a non-array value is skipped, and the search moves on to
                // the next key.
                if (element.isJsonNull || !element.isJsonArray) continue

                val normalized = element.asJsonArray.mapNotNull { item ->
                    when {
                        item.isJsonPrimitive -> item.asString.trim().takeIf { it.isNotEmpty() }?.let {
                            CoverCandidate(url = it, isPrimary = false)
                        }

                        item.isJsonObject -> {
                            val o = item.asJsonObject
                            val url = parseString(o, "url")
                                ?: parseString(o, "coverUrl")
                                ?: parseString(o, "cover_url")
                                ?: parseString(o, "imageUrl")
                                ?: parseString(o, "image_url")

                            // An object entry with no usable URL under any of the keys is dropped
                            // from the list.
                            val normalizedUrl = url?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
                            // "== true" turns an absent or unrecognized flag, where parseBool
                            // returns null, into false.
                            val primary = parseBool(
                                o,
                                "isPrimary", "is_primary",
                                "isMain", "is_main",
                                "primary", "main",
                                "isDefault", "is_default"
                            ) == true
                            CoverCandidate(url = normalizedUrl, isPrimary = primary)
                        }

                        else -> null
                    }
                }.distinctBy { it.url }

                // An array whose items were all blank or unusable falls through to the next key,
                // so a later key can still supply the list.
                if (normalized.isNotEmpty()) return normalized
            }
            return null
        }

        /**
         * The snake_case key is used only when the camelCase key is absent. An explicit JSON null
         * under the camelCase key stops the lookup, so
         * {"edgeStyleByFrameFormat":null,"edge_style_by_frame_format":{...}} gives null.
         */
        fun parseEdgeStyleByFrameFormat(obj: JsonObject): Map<String, FilmModelCatalogContactSheetStyle>? {
            val node = obj.get("edgeStyleByFrameFormat")
                ?: obj.get("edge_style_by_frame_format")
                ?: return null
            if (!node.isJsonObject) return null
            val map = node.asJsonObject
            if (map.size() == 0) return null
            // LinkedHashMap keeps the JSON key order. Entries whose value is not an object are
            // skipped, and an all-skipped map gives null.
            val out = LinkedHashMap<String, FilmModelCatalogContactSheetStyle>()
            for ((key, value) in map.entrySet()) {
                if (value.isJsonObject) {
                    out[key] = FilmModelCatalogContactSheetStyle.fromJsonObject(value.asJsonObject)
                }
            }
            return out.takeIf { it.isNotEmpty() }
        }

        /**
         * Accepts three shapes in priority order: an array (of objects or of strings), an object
         * mapping format to sizes, then single top-level format and sizes fields. Returns an empty
         * list, never null, when none match.
         */
        fun parseFrameFormats(obj: JsonObject): List<FrameFormatOption> {
            // Try array forms
            for (key in listOf("frameFormats", "frame_formats", "frameFormatOptions", "frame_format_options")) {
                val frameFormatsArray = obj[key]?.takeIf { it.isJsonArray }?.asJsonArray ?: continue
                // An empty array does not end the search, e.g. "frameFormats":[] with
                // "frame_formats":["135"] yields one option, "135".
                if (frameFormatsArray.size() == 0) continue
                // Check if it's array of objects or primitives
                val first = frameFormatsArray[0]
                // The first element decides how the whole array is read.
                if (first.isJsonObject) {
                    return frameFormatsArray.map { element ->
                        val o = element.asJsonObject
                        FrameFormatOption(
                            format = parseString(o, "format") ?: "",
                            sizes = o["sizes"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
                        )
                    }
                } else if (first.isJsonPrimitive) {
                    // String elements give options whose sizes are left to the constructor
                    // default.
                    return frameFormatsArray.map { FrameFormatOption(format = it.asString) }
                }
            }

            // Try map forms
            for (key in listOf("frameFormats", "frame_formats", "frameFormatMap", "frame_format_map")) {
                // "frameFormats" is checked again here because this loop is reached when that key
                // holds an object instead of an array.
                val frameFormatMap = obj[key]?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
                // Keys are sorted so the order does not depend on JSON key order, e.g.
                // {"135":[],"120":[]} gives 120 then 135.
                return frameFormatMap.keySet().sorted().map { format ->
                    FrameFormatOption(
                        format = format,
                        sizes = frameFormatMap[format]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
                    )
                }
            }

            // Try single format fields
            val format = parseString(obj, "frameFormat") ?: parseString(obj, "frame_format") ?: parseString(obj, "format")
            // The plain "format" key is the last spelling tried, and the top-level "sizes" array
            // goes with it.
            if (format != null) {
                val sizes = obj["sizes"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
                return listOf(FrameFormatOption(format = format, sizes = sizes))
            }

            return emptyList()
        }

        fun parseIndexSheetLayout(obj: JsonObject): IndexSheetLayoutSpec? {
            val layoutNode = obj.get("indexSheetLayout")
                ?: obj.get("index_sheet_layout")
                ?: return null
            // Any non-object value gives null; building the spec is left to IndexSheetLayoutSpec.
            if (!layoutNode.isJsonObject) return null
            return IndexSheetLayoutSpec.fromJsonObject(layoutNode.asJsonObject)
        }

        /**
         * Returns the numeric ISO and a display text. Examples: {"iso":400} gives (400, null);
         * {"iso":"200-800"} fails toIntOrNull and gives (null, "200-800"); {"isoText":"ISO
         * 200","iso":200} gives (200, "ISO 200"). An explicit null under "iso" stops "iso_speed"
         * from being read.
         */
        fun parseIso(obj: JsonObject): Pair<Int?, String?> {
            val isoText = parseString(obj, "isoText") ?: parseString(obj, "iso_text")
            val isoElement = obj["iso"] ?: obj["iso_speed"]
            val isoNumeric = when {
                isoElement == null || isoElement.isJsonNull -> null
                isoElement.isJsonPrimitive -> {
                    val p = isoElement.asJsonPrimitive
                    when {
                        p.isNumber -> p.asInt
                        p.isString -> p.asString.trim().toIntOrNull()
                        else -> null
                    }
                }
                else -> null
            }

            val normalizedIsoText = isoText?.trim()
            val resolvedIsoText = when {
                !normalizedIsoText.isNullOrEmpty() -> normalizedIsoText
                // Text is taken from the iso value itself only when it could not be read as a
                // number, so a numeric ISO never also produces a text copy.
                isoNumeric == null -> {
                    // Fall back to a non-numeric string ISO value
                    val rawIsoText = isoElement
                        ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
                        ?.asString
                        ?.trim()
                    if (rawIsoText.isNullOrEmpty()) null else rawIsoText
                }
                else -> null
            }
            return isoNumeric to resolvedIsoText
        }

        /**
         * An array keeps its trimmed non-empty string items in order without removing duplicates.
         * A single string is split on ASCII commas, full-width commas, ideographic commas and
         * whitespace, then deduplicated, e.g. "a, b，a" gives [a, b]. A number or object under a
         * key moves on to the next key.
         */
        fun parseKeywords(obj: JsonObject): List<String> {
            for (key in listOf("keywords", "keyword")) {
                val element = obj[key] ?: continue
                if (element.isJsonNull) continue
                when {
                    element.isJsonArray -> return element.asJsonArray.mapNotNull { item ->
                        if (item.isJsonPrimitive) item.asString.trim().takeIf { it.isNotEmpty() } else null
                    }
                    element.isJsonPrimitive && element.asJsonPrimitive.isString -> {
                        return element.asString.split(Regex("[,，、\\s]+"))
                            .map { it.trim() }
                            .filter { it.isNotEmpty() }
                            .distinct()
                    }
                }
            }
            return emptyList()
        }

        /**
         * Returns the IDs as one comma-joined string. Array items are not trimmed, but blank ones
         * are dropped, e.g. ["p1"," ","p2"] gives "p1,p2". An empty or all-blank array, or a blank
         * string, moves on to the next key.
         */
        fun parseRequiredProductId(obj: JsonObject): String? {
            // Stored as a comma-separated string.
            // Prefer plural keys when present, fallback to singular keys.
            val keys = listOf(
                "requiredProductIds",
                "required_product_ids",
                "requiredProductId",
                "required_product_id"
            )

            for (key in keys) {
                val element = obj[key] ?: continue
                if (element.isJsonNull) continue

                // If it's an array, join the IDs with commas.
                if (element.isJsonArray) {
                    val arr = element.asJsonArray
                    if (arr.size() > 0) {
                        val ids = arr.mapNotNull { item ->
                            if (item.isJsonPrimitive) item.asString else null
                        }.filter { it.isNotBlank() }
                        val joined = ids.joinToString(",")
                        if (joined.isNotBlank()) return joined
                    }
                }

                // If it's a primitive, use its trimmed value.
                if (element.isJsonPrimitive) {
                    val value = element.asString.trim()
                    if (value.isNotEmpty()) return value
                }
            }

            return null
        }

        fun reorderCoverUrlsWithMainFirst(urls: List<String>, mainUrl: String): List<String> {
            val normalizedMain = mainUrl.trim()
            if (normalizedMain.isEmpty()) return urls

            fun safePath(url: String): String? {
                // A string that java.net.URI cannot parse gives null, so it can never match by
                // path.
                return try {
                    val p = URI(url).path
                    if (p.isNullOrEmpty()) null else p
                } catch (e: Exception) {
                    null
                }
            }

            val mainPath = safePath(normalizedMain)
            val rest = urls.filterNot { u ->
                val normalizedU = u.trim()
                if (normalizedU.isEmpty()) return@filterNot true
                if (normalizedU == normalizedMain) return@filterNot true
                // When the main URL has no path, only exact matches are removed.
                if (mainPath.isNullOrEmpty()) return@filterNot false
                val p = safePath(normalizedU)
                p == mainPath
            }

            return listOf(normalizedMain) + rest
        }

        /**
         * id, name and brand default to "" rather than null.
         */
        val id = parseString(obj, "id") ?: ""
        val name = parseString(obj, "name") ?: ""
        val brand = parseString(obj, "brand") ?: ""
        val filmBrandId = parseString(obj, "filmBrandId") ?: parseString(obj, "film_brand_id")
        /**
         * Falls back to 36 when none of the three keys gives an integer.
         */
        val frameCount = parseInt(obj, "frameCount", "frame_count", "count") ?: 36
        val coverUrl = parseString(obj, "coverUrl") ?: parseString(obj, "cover_url")
        val coverObjectKey = parseString(obj, "coverObjectKey") ?: parseString(obj, "cover_object_key")
        val coverCandidates = parseCoverCandidates(obj)
        val coverUrls = coverCandidates?.map { it.url }
        /**
         * The first candidate flagged primary is used; any later flagged ones are ignored.
         */
        val primaryFromCandidate = coverCandidates?.firstOrNull { it.isPrimary }?.url

        val normalizedCoverUrl = coverUrl?.trim()?.takeIf { it.isNotEmpty() }
        /**
         * An explicit top-level cover URL outranks a primary flag in the list, e.g. coverUrl
         * "m.jpg" with a primary candidate "p.jpg" makes "m.jpg" the main cover.
         */
        val effectiveMainCoverUrl = normalizedCoverUrl ?: primaryFromCandidate

        /**
         * With no list, the result is just the main URL, or null when there is none. With a list
         * and a main URL, the main URL is moved or added to the front. Otherwise the list is used
         * unchanged.
         */
        val finalCoverUrls = when {
            coverUrls.isNullOrEmpty() -> {
                effectiveMainCoverUrl?.let { listOf(it) }
            }
            !effectiveMainCoverUrl.isNullOrEmpty() -> reorderCoverUrlsWithMainFirst(coverUrls, effectiveMainCoverUrl)
            else -> coverUrls
        }
        val coverRevision = parseInt(obj, "coverRevision", "cover_revision")
        val requiredProductId = parseRequiredProductId(obj)
        val description = parseString(obj, "description")
        val process = parseString(obj, "process")
        val processDisplay = parseString(obj, "processDisplay") ?: parseString(obj, "process_display")
        val filmTypeStr = parseString(obj, "filmType") ?: parseString(obj, "film_type") ?: parseString(obj, "type")
        /**
         * The raw string, possibly null, is passed as is to FilmType.fromString.
         */
        val filmType = FilmType.fromString(filmTypeStr)
        val (isoSpeed, isoText) = parseIso(obj)
        /**
         * A missing or unrecognized value counts as in production; isDisposable below defaults the
         * other way, to false.
         */
        val inProduction = parseBool(obj, "inProduction", "in_production") ?: true
        val keywords = parseKeywords(obj)
        val frameFormats = parseFrameFormats(obj)
        val isDisposable = parseBool(obj, "isDisposable", "is_disposable") == true
        val brandEn = parseString(obj, "brandEn") ?: parseString(obj, "brand_en")
        val displayBrand = parseString(obj, "displayBrand") ?: parseString(obj, "display_brand")
        val displayName = parseString(obj, "displayName") ?: parseString(obj, "display_name")
        val catalogSortKey = parseString(obj, "catalogSortKey") ?: parseString(obj, "catalog_sort_key")
        val sectionKey = parseString(obj, "sectionKey") ?: parseString(obj, "section_key")
        val sortVersion = parseString(obj, "sortVersion") ?: parseString(obj, "sort_version")
        val brandLogoUrl = parseString(obj, "brandLogoUrl") ?: parseString(obj, "brand_logo_url")
        val brandLogoUrlLight = parseString(obj, "brandLogoUrlLight") ?: parseString(obj, "brand_logo_url_light")
        val brandLogoUrlDark = parseString(obj, "brandLogoUrlDark") ?: parseString(obj, "brand_logo_url_dark")
        val edgeLabelShort = parseString(obj, "edgeLabelShort") ?: parseString(obj, "edge_label_short")
        val dxBits7To13 = parseString(obj, "dxBits7To13") ?: parseString(obj, "dx_bits7_to13")
        val dxBits15To18 = parseString(obj, "dxBits15To18") ?: parseString(obj, "dx_bits15_to18")
        /**
         * These edge and DX values stay nullable, so null means the JSON did not provide them
         * rather than false or zero.
         */
        val hasDxCode = parseBool(obj, "hasDxCode", "has_dx_code")
        val dxCodeColor = parseString(obj, "dxCodeColor") ?: parseString(obj, "dx_code_color")
        /**
         * The same pattern of flag, position, gap, font size, loop settings and font fields
         * repeats for the top, top-half, bottom-whole and bottom-half edge groups; only the half
         * groups also read a number format.
         */
        val edgeTopHasNumbers = parseBool(obj, "edgeTopHasNumbers", "edge_top_has_numbers")
        val edgeTopNumberStartX = parseDouble(obj, "edgeTopNumberStartX", "edge_top_number_start_x")
        val edgeTopNumberStartY = parseDouble(obj, "edgeTopNumberStartY", "edge_top_number_start_y")
        val edgeTopNumberGap = parseDouble(obj, "edgeTopNumberGap", "edge_top_number_gap")
        val edgeTopNumberFontSize = parseDouble(obj, "edgeTopNumberFontSize", "edge_top_number_font_size")
        val edgeTopNumberLoopEnabled = parseBool(obj, "edgeTopNumberLoopEnabled", "edge_top_number_loop_enabled")
        val edgeTopNumberLoopCount = parseInt(obj, "edgeTopNumberLoopCount", "edge_top_number_loop_count")
        val edgeTopNumberFontFamily = parseString(obj, "edgeTopNumberFontFamily") ?: parseString(obj, "edge_top_number_font_family")
        val edgeTopNumberFontName = parseString(obj, "edgeTopNumberFontName") ?: parseString(obj, "edge_top_number_font_name")
        val edgeTopNumberFontUrl = parseString(obj, "edgeTopNumberFontUrl") ?: parseString(obj, "edge_top_number_font_url")
        val edgeTopHalfHasNumbers = parseBool(obj, "edgeTopHalfHasNumbers", "edge_top_half_has_numbers")
        val edgeTopHalfNumberStartX = parseDouble(obj, "edgeTopHalfNumberStartX", "edge_top_half_number_start_x")
        val edgeTopHalfNumberStartY = parseDouble(obj, "edgeTopHalfNumberStartY", "edge_top_half_number_start_y")
        val edgeTopHalfNumberGap = parseDouble(obj, "edgeTopHalfNumberGap", "edge_top_half_number_gap")
        val edgeTopHalfNumberFontSize = parseDouble(obj, "edgeTopHalfNumberFontSize", "edge_top_half_number_font_size")
        val edgeTopHalfNumberLoopEnabled = parseBool(obj, "edgeTopHalfNumberLoopEnabled", "edge_top_half_number_loop_enabled")
        val edgeTopHalfNumberLoopCount = parseInt(obj, "edgeTopHalfNumberLoopCount", "edge_top_half_number_loop_count")
        val edgeTopHalfNumberFormat = parseString(obj, "edgeTopHalfNumberFormat") ?: parseString(obj, "edge_top_half_number_format")
        val edgeTopHalfNumberFontFamily = parseString(obj, "edgeTopHalfNumberFontFamily") ?: parseString(obj, "edge_top_half_number_font_family")
        val edgeTopHalfNumberFontName = parseString(obj, "edgeTopHalfNumberFontName") ?: parseString(obj, "edge_top_half_number_font_name")
        val edgeTopHalfNumberFontUrl = parseString(obj, "edgeTopHalfNumberFontUrl") ?: parseString(obj, "edge_top_half_number_font_url")
        val edgeBottomWholeHasNumbers = parseBool(obj, "edgeBottomWholeHasNumbers", "edge_bottom_whole_has_numbers")
        val edgeBottomWholeNumberStartX = parseDouble(obj, "edgeBottomWholeNumberStartX", "edge_bottom_whole_number_start_x")
        val edgeBottomWholeNumberStartY = parseDouble(obj, "edgeBottomWholeNumberStartY", "edge_bottom_whole_number_start_y")
        val edgeBottomWholeNumberGap = parseDouble(obj, "edgeBottomWholeNumberGap", "edge_bottom_whole_number_gap")
        val edgeBottomWholeNumberFontSize = parseDouble(obj, "edgeBottomWholeNumberFontSize", "edge_bottom_whole_number_font_size")
        val edgeBottomWholeNumberLoopEnabled = parseBool(obj, "edgeBottomWholeNumberLoopEnabled", "edge_bottom_whole_number_loop_enabled")
        val edgeBottomWholeNumberLoopCount = parseInt(obj, "edgeBottomWholeNumberLoopCount", "edge_bottom_whole_number_loop_count")
        val edgeBottomWholeNumberFontFamily = parseString(obj, "edgeBottomWholeNumberFontFamily") ?: parseString(obj, "edge_bottom_whole_number_font_family")
        val edgeBottomWholeNumberFontName = parseString(obj, "edgeBottomWholeNumberFontName") ?: parseString(obj, "edge_bottom_whole_number_font_name")
        val edgeBottomWholeNumberFontUrl = parseString(obj, "edgeBottomWholeNumberFontUrl") ?: parseString(obj, "edge_bottom_whole_number_font_url")
        val edgeBottomHalfHasNumbers = parseBool(obj, "edgeBottomHalfHasNumbers", "edge_bottom_half_has_numbers")
        val edgeBottomHalfNumberStartX = parseDouble(obj, "edgeBottomHalfNumberStartX", "edge_bottom_half_number_start_x")
        val edgeBottomHalfNumberStartY = parseDouble(obj, "edgeBottomHalfNumberStartY", "edge_bottom_half_number_start_y")
        val edgeBottomHalfNumberGap = parseDouble(obj, "edgeBottomHalfNumberGap", "edge_bottom_half_number_gap")
        val edgeBottomHalfNumberFontSize = parseDouble(obj, "edgeBottomHalfNumberFontSize", "edge_bottom_half_number_font_size")
        val edgeBottomHalfNumberLoopEnabled = parseBool(obj, "edgeBottomHalfNumberLoopEnabled", "edge_bottom_half_number_loop_enabled")
        val edgeBottomHalfNumberLoopCount = parseInt(obj, "edgeBottomHalfNumberLoopCount", "edge_bottom_half_number_loop_count")
        val edgeBottomHalfNumberFormat = parseString(obj, "edgeBottomHalfNumberFormat") ?: parseString(obj, "edge_bottom_half_number_format")
        val edgeBottomHalfNumberFontFamily = parseString(obj, "edgeBottomHalfNumberFontFamily") ?: parseString(obj, "edge_bottom_half_number_font_family")
        val edgeBottomHalfNumberFontName = parseString(obj, "edgeBottomHalfNumberFontName") ?: parseString(obj, "edge_bottom_half_number_font_name")
        val edgeBottomHalfNumberFontUrl = parseString(obj, "edgeBottomHalfNumberFontUrl") ?: parseString(obj, "edge_bottom_half_number_font_url")
        val indexSheetBackgroundUrl = parseString(obj, "indexSheetBackgroundUrl") ?: parseString(obj, "index_sheet_background_url")
        val indexSheetLayout = parseIndexSheetLayout(obj)
        val edgeStyleByFrameFormat = parseEdgeStyleByFrameFormat(obj)

        /**
         * coverUrl receives the resolved main cover rather than the raw field. The display brand
         * and display name are passed to the server-prefixed parameters.
         */
        return FilmModel(
            id = id,
            name = name,
            brand = brand,
            filmBrandId = filmBrandId,
            count = frameCount,
            coverUrl = effectiveMainCoverUrl,
            coverObjectKey = coverObjectKey,
            coverUrls = finalCoverUrls,
            coverRevision = coverRevision,
            description = description,
            iso = isoSpeed,
            isoText = isoText,
            process = process,
            processDisplay = processDisplay,
            filmType = filmType,
            requiredProductId = requiredProductId,
            inProduction = inProduction,
            keywords = keywords,
            frameFormats = frameFormats,
            isDisposable = isDisposable,
            brandEn = brandEn,
            serverDisplayBrand = displayBrand,
            serverDisplayName = displayName,
            catalogSortKey = catalogSortKey,
            sectionKey = sectionKey,
            sortVersion = sortVersion,
            brandLogoUrl = brandLogoUrl,
            brandLogoUrlLight = brandLogoUrlLight,
            brandLogoUrlDark = brandLogoUrlDark,
            edgeLabelShort = edgeLabelShort,
            dxBits7To13 = dxBits7To13,
            dxBits15To18 = dxBits15To18,
            hasDxCode = hasDxCode,
            dxCodeColor = dxCodeColor,
            edgeTopHasNumbers = edgeTopHasNumbers,
            edgeTopNumberStartX = edgeTopNumberStartX,
            edgeTopNumberStartY = edgeTopNumberStartY,
            edgeTopNumberGap = edgeTopNumberGap,
            edgeTopNumberFontSize = edgeTopNumberFontSize,
            edgeTopNumberLoopEnabled = edgeTopNumberLoopEnabled,
            edgeTopNumberLoopCount = edgeTopNumberLoopCount,
            edgeTopNumberFontFamily = edgeTopNumberFontFamily,
            edgeTopNumberFontName = edgeTopNumberFontName,
            edgeTopNumberFontUrl = edgeTopNumberFontUrl,
            edgeTopHalfHasNumbers = edgeTopHalfHasNumbers,
            edgeTopHalfNumberStartX = edgeTopHalfNumberStartX,
            edgeTopHalfNumberStartY = edgeTopHalfNumberStartY,
            edgeTopHalfNumberGap = edgeTopHalfNumberGap,
            edgeTopHalfNumberFontSize = edgeTopHalfNumberFontSize,
            edgeTopHalfNumberLoopEnabled = edgeTopHalfNumberLoopEnabled,
            edgeTopHalfNumberLoopCount = edgeTopHalfNumberLoopCount,
            edgeTopHalfNumberFormat = edgeTopHalfNumberFormat,
            edgeTopHalfNumberFontFamily = edgeTopHalfNumberFontFamily,
            edgeTopHalfNumberFontName = edgeTopHalfNumberFontName,
            edgeTopHalfNumberFontUrl = edgeTopHalfNumberFontUrl,
            edgeBottomWholeHasNumbers = edgeBottomWholeHasNumbers,
            edgeBottomWholeNumberStartX = edgeBottomWholeNumberStartX,
            edgeBottomWholeNumberStartY = edgeBottomWholeNumberStartY,
            edgeBottomWholeNumberGap = edgeBottomWholeNumberGap,
            edgeBottomWholeNumberFontSize = edgeBottomWholeNumberFontSize,
            edgeBottomWholeNumberLoopEnabled = edgeBottomWholeNumberLoopEnabled,
            edgeBottomWholeNumberLoopCount = edgeBottomWholeNumberLoopCount,
            edgeBottomWholeNumberFontFamily = edgeBottomWholeNumberFontFamily,
            edgeBottomWholeNumberFontName = edgeBottomWholeNumberFontName,
            edgeBottomWholeNumberFontUrl = edgeBottomWholeNumberFontUrl,
            edgeBottomHalfHasNumbers = edgeBottomHalfHasNumbers,
            edgeBottomHalfNumberStartX = edgeBottomHalfNumberStartX,
            edgeBottomHalfNumberStartY = edgeBottomHalfNumberStartY,
            edgeBottomHalfNumberGap = edgeBottomHalfNumberGap,
            edgeBottomHalfNumberFontSize = edgeBottomHalfNumberFontSize,
            edgeBottomHalfNumberLoopEnabled = edgeBottomHalfNumberLoopEnabled,
            edgeBottomHalfNumberLoopCount = edgeBottomHalfNumberLoopCount,
            edgeBottomHalfNumberFormat = edgeBottomHalfNumberFormat,
            edgeBottomHalfNumberFontFamily = edgeBottomHalfNumberFontFamily,
            edgeBottomHalfNumberFontName = edgeBottomHalfNumberFontName,
            edgeBottomHalfNumberFontUrl = edgeBottomHalfNumberFontUrl,
            indexSheetBackgroundUrl = indexSheetBackgroundUrl,
            indexSheetLayout = indexSheetLayout,
            edgeStyleByFrameFormat = edgeStyleByFrameFormat
        )
    }
}
