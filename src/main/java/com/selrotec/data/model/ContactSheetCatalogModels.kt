/*
 * Resolves which contact-sheet style a FilmModel uses for a catalog frame format, optionally
 * narrowed by frame size or frame size id. Helper functions build ordered lists of candidate keys.
 * The FilmModel extensions try those keys exactly against edgeStyleByFrameFormat, then
 * case-insensitively. If nothing matches, they fall back to format-only keys or to the flat model
 * fields. contactSheetStyleStrictLookup adds a 135 panoramic branch that searches for 宽幅/panoramic
 * keys before falling back.
 */
package com.selrotec.data.model

private fun catalogContactSheetFormatLookupCandidates(format: String): List<String> {
    // Candidates come in this order: the trimmed input, its uppercase form if different, both
    // forms prefixed with "FORMAT:", and the text after an existing FORMAT: prefix. For example,
    // "6x7" gives ["6x7", "6X7", "FORMAT:6x7", "FORMAT:6X7"]. Duplicates are not removed, and
    // blank input gives an empty list.
    val raw = format.trim()
    val out = mutableListOf<String>()
    if (raw.isNotEmpty()) out += raw
    val upper = raw.uppercase()
    if (upper != raw && upper.isNotEmpty()) out += upper
    if (raw.isNotEmpty()) {
        out += "FORMAT:$raw"
        if (upper != raw && upper.isNotEmpty()) out += "FORMAT:$upper"
    }
    if (upper.startsWith("FORMAT:")) {
        val stripped = upper.removePrefix("FORMAT:").trim()
        if (stripped.isNotEmpty()) out += stripped
    }
    return out
}

/**
 * 按目录格式 + 帧尺寸（及 [frameSizeId]）生成的候选键，按优先级排列。
 */
fun catalogContactSheetFormatSizeLookupCandidates(
    format: String,
    frameSize: String?,
    frameSizeId: String? = null
): List<String> {
    // The linked set keeps insertion order as priority and silently drops repeated keys.
    val orderedKeys = linkedSetOf<String>()
    frameSizeId?.trim()?.takeIf { it.isNotEmpty() }?.let { orderedKeys.add(it) }
    val fmt = format.trim()
    val fs = frameSize?.trim().orEmpty()
    // Without a frame size, only frameSizeId is returned, if present, and format alone never
    // becomes a key here.
    if (fs.isEmpty()) return orderedKeys.toList()
    if (fmt.isNotEmpty()) {
        orderedKeys.add("$fmt::$fs")
        orderedKeys.add("$fmt-$fs")
        orderedKeys.add("$fmt/$fs")
    }
    orderedKeys.add(fs)
    // For format "135" and size "36 × 24", the keys are "135::36 × 24", "135-36 × 24", "135/36 ×
    // 24", "36 × 24", "36x24", "135::36x24", "135-36x24" and "135/36x24".
    val fsCompact = fs.lowercase().replace(" ", "").replace('\u00d7', 'x')
    if (fsCompact.isNotEmpty() && fsCompact != fs) orderedKeys.add(fsCompact)
    if (fmt.isNotEmpty() && fsCompact.isNotEmpty()) {
        orderedKeys.add("$fmt::$fsCompact")
        orderedKeys.add("$fmt-$fsCompact")
        orderedKeys.add("$fmt/$fsCompact")
    }
    return orderedKeys.toList()
}

/**
 * 宽幅样式键名匹配，**忽略大小写**；候选键都未命中时，用键名上的宽幅 / panoramic 标记兜底。
 */
fun findPanoramicStyleInEdgeStyleMap(
    map: Map<String, FilmModelCatalogContactSheetStyle>,
    format: String
): Pair<String, FilmModelCatalogContactSheetStyle>? {
    val f = format.trim()
    val candidates = listOf(
        "$f::宽幅",
        "$f-宽幅",
        "$f/宽幅",
        "135::宽幅",
        "135-宽幅",
        "135/宽幅",
        "宽幅"
    )
    // The lowercased index maps to the original key so the result reports the map's real key name.
    // If two keys differ only by case, the later entry wins.
    val keysLower = map.entries.associate { it.key.lowercase() to (it.key to it.value) }
    // Format-specific keys are tried before the generic 135 and bare 宽幅 keys, each first exactly
    // and then ignoring case.
    for (p in candidates) {
        map[p]?.let { return p to it }
        keysLower[p.lowercase()]?.let { return it }
    }
    // Returns the first entry in map iteration order whose normalised key contains 宽幅 or
    // panoramic, whatever its format.
    for (entry in map.entries) {
        val k = entry.key
        val kl = k.lowercase().replace(" ", "").replace('\u00d7', 'x')
        if (kl.contains("宽幅")) return k to entry.value
        if (kl.contains("panoramic")) return k to entry.value
    }
    return null
}

/** 是否为 **135 + 宽幅/全景** 变体。 */
fun is135PanoramicFrameSize(
    format: String?,
    frameSize: String?,
    frameSizeId: String? = null
): Boolean {
    // Only a format that is exactly "135" after trimming qualifies, so a null format returns
    // false.
    if (format?.trim() != "135") return false
    val haystack = listOf(frameSize, frameSizeId)
        .map { fs ->
            fs?.trim().orEmpty().lowercase().replace(" ", "").replace('\u00d7', 'x')
        }
        .filter { it.isNotEmpty() }
    return haystack.any { it.contains("宽幅") || it.contains("panoramic") }
}

/**
 * 按目录里填的 **帧格式** 取联系表排版；未命中时回落到 flat 字段。
 */
fun FilmModel.contactSheetStyle(forCatalogFrameFormat: String): FilmModelCatalogContactSheetStyle {
    val map = edgeStyleByFrameFormat
    if (map.isNullOrEmpty()) {
        return FilmModelCatalogContactSheetStyle.fromFlatModel(this)
    }
    for (k in catalogContactSheetFormatLookupCandidates(forCatalogFrameFormat)) {
        map[k]?.let { return it }
    }
    // The case-insensitive pass runs only after every exact candidate has missed.
    val ci = map.entries.associate { it.key.lowercase() to it.value }
    for (k in catalogContactSheetFormatLookupCandidates(forCatalogFrameFormat)) {
        ci[k.lowercase()]?.let { return it }
    }
    // Unlike the strict variants, this function always returns a style.
    return FilmModelCatalogContactSheetStyle.fromFlatModel(this)
}

/**
 * 与 [contactSheetStyleStrictLookup] 相同命中路径，只返回样式。
 * `edgeStyleByFrameFormat` 为空或缺省时仍回落到 flat 字段。
 */
fun FilmModel.contactSheetStyleStrictForCatalogTemplate(
    forCatalogFrameFormat: String,
    frameSize: String? = null,
    frameSizeId: String? = null
): FilmModelCatalogContactSheetStyle? =
    contactSheetStyleStrictLookup(
        forCatalogFrameFormat,
        frameSize,
        frameSizeId
    )?.second

/**
 * 仅按帧格式候选键查找（先精确、再忽略大小写）；未命中返回 null，map 为空时回落到 flat 字段。
 */
fun FilmModel.contactSheetStyleStrictForCatalogTemplateDebug(
    forCatalogFrameFormat: String
): FilmModelCatalogContactSheetStyle? {
    // This matches contactSheetStyle except that a miss with a non-empty map returns null instead
    // of the flat style.
    val map = edgeStyleByFrameFormat
    if (map.isNullOrEmpty()) {
        return FilmModelCatalogContactSheetStyle.fromFlatModel(this)
    }
    for (k in catalogContactSheetFormatLookupCandidates(forCatalogFrameFormat)) {
        map[k]?.let { return it }
    }
    val mapLower = map.entries.associate { (k, v) -> k.lowercase() to (k to v) }
    for (k in catalogContactSheetFormatLookupCandidates(forCatalogFrameFormat)) {
        mapLower[k.lowercase()]?.let { return it.second }
    }
    return null
}

/**
 * 与 [contactSheetStyleStrictForCatalogTemplate] 相同命中路径，并返回 [Pair] 的 **first** 为 catalog 表 [FilmModel.edgeStyleByFrameFormat] 中的键名。
 */
fun FilmModel.contactSheetStyleStrictLookup(
    forCatalogFrameFormat: String,
    frameSize: String? = null,
    frameSizeId: String? = null
): Pair<String, FilmModelCatalogContactSheetStyle>? {
    val map = edgeStyleByFrameFormat
    if (map.isNullOrEmpty()) {
        // "flat_model" is a synthetic name and not a key in the map.
        return "flat_model" to FilmModelCatalogContactSheetStyle.fromFlatModel(this)
    }
    val hasFrameVariant = !frameSize.isNullOrBlank() || !frameSizeId.isNullOrBlank()
    // Size-specific keys are tried first, exactly and then ignoring case, before any format-only
    // key.
    val tryKeys = catalogContactSheetFormatSizeLookupCandidates(forCatalogFrameFormat, frameSize, frameSizeId)
    for (k in tryKeys) {
        map[k]?.let { return k to it }
    }
    val mapLower = map.entries.associate { (k, v) -> k.lowercase() to (k to v) }
    for (k in tryKeys) {
        mapLower[k.lowercase()]?.let { return it }
    }
    // When no panoramic entry is found for a 135 panoramic request with a size or id, the function
    // returns null instead of reaching the plain format keys.
    if (is135PanoramicFrameSize(forCatalogFrameFormat, frameSize, frameSizeId)) {
        findPanoramicStyleInEdgeStyleMap(map, forCatalogFrameFormat)?.let { return it }
        if (hasFrameVariant) return null
    }
    // The last resort is the format-only keys, exactly and then ignoring case.
    for (k in catalogContactSheetFormatLookupCandidates(forCatalogFrameFormat)) {
        map[k]?.let { return k to it }
    }
    for (k in catalogContactSheetFormatLookupCandidates(forCatalogFrameFormat)) {
        mapLower[k.lowercase()]?.let { return it }
    }
    return null
}

/** 未设置 hasDxCode 时默认为 `true`。 */
fun FilmModelCatalogContactSheetStyle.hasDxCodeEffective(): Boolean = hasDxCode ?: true

/**
 * 键名是否仅由 format 构成（等于 format 或大写的 format，或包含 `FORMAT:format` / `FORMAT:` 加大写的 format）。
 */
fun isGenericCatalogFormatOnlyStyleKey(
    key: String,
    format: String
): Boolean {
    val k = key.trim()
    val f = format.trim()
    if (f.isEmpty()) return false
    // Substring matching means key "FORMAT:135" matches format "135", and so does "FORMAT:1350".
    // Key "135::36x24" does not match.
    if (k == f || k.contains("FORMAT:$f")) return true
    val uc = f.uppercase()
    if (k == uc || k.contains("FORMAT:$uc")) return true
    return false
}
