/*
 * Holds one film catalogue entry, with Gson name annotations on some fields, and derives display
 * text from it. The data covers cover images, ISO, process, DX code, edge-number print settings
 * per film edge, index-sheet layout and per-frame-format edge styles. The derived properties
 * recompute on every read. displayBrand and displayName read the current app language from
 * LanguageManager, so their result follows language changes. displayName builds on displayBrand.
 */
package com.selrotec.data.model

import com.google.gson.annotations.SerializedName
import java.util.Locale
import unnamed.LanguageManager

// 胶片数据模型
data class FilmModel(
    val id: String,
    val name: String,
    val brand: String,
    val filmBrandId: String? = null,
    val count: Int = 36,  // 默认36张
    val coverUrl: String? = null,
    val coverObjectKey: String? = null,
    @SerializedName("coverUrls")
    val coverUrls: List<String>? = null,
    @SerializedName("coverRevision")
    val coverRevision: Int? = null,
    val description: String? = null,
    val iso: Int? = null,
    val isoText: String? = null,
    val process: String? = null,
    val processDisplay: String? = null,
    val filmType: FilmType? = null,
    val requiredProductId: String? = null,
    val inProduction: Boolean = true,
    val keywords: List<String> = emptyList(),
    val frameFormats: List<FrameFormatOption> = emptyList(),
    @SerializedName("isDisposable")
    val isDisposable: Boolean = false,
    val brandEn: String? = null,
    val serverDisplayBrand: String? = null,
    val serverDisplayName: String? = null,
    val catalogSortKey: String? = null,
    val sectionKey: String? = null,
    val sortVersion: String? = null,
    val brandLogoUrl: String? = null,
    val brandLogoUrlLight: String? = null,
    val brandLogoUrlDark: String? = null,
    val edgeLabelShort: String? = null,
    val dxBits7To13: String? = null,
    val dxBits15To18: String? = null,
    val hasDxCode: Boolean? = null,
    val dxCodeColor: String? = null,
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
    val edgeStyleByFrameFormat: Map<String, FilmModelCatalogContactSheetStyle>? = null,
) {
    val displayBrand: String
        get() {
            // A server-supplied brand wins when it is non-blank after trimming, so " " falls
            // through to the local rules.
            serverDisplayBrand?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
            val trimmedBrand = brand.trim()
            // The language subtag comes from the app's language tag and is lowercased with
            // Locale.US so the result does not depend on the device locale. For example,
            // "zh-Hant-TW" gives "zh".
            val language = Locale.forLanguageTag(LanguageManager.getCurrentLanguage()).language.lowercase(Locale.US)
            // Non-Chinese locales prefer the English brand name when present
            if (!language.startsWith("zh")) {
                // A null English brand becomes "", which counts the same as a blank one.
                val englishBrand = brandEn?.trim().orEmpty()
                if (englishBrand.isNotEmpty()) {
                    return englishBrand
                }
            }
            // Chinese languages, or a missing English name, keep the original brand trimmed, which
            // may be empty.
            return trimmedBrand
        }

    // A non-blank server name wins. Otherwise blank parts are dropped before joining, so a blank
    // brand yields just the name with no leading space. For example, brand " Kodak " and name
    // "Portra 400" give "Kodak Portra 400", and two blank parts give "".
    val displayName: String
        get() = serverDisplayName?.trim()?.takeIf { it.isNotEmpty() }
            ?: listOf(displayBrand.trim(), name.trim())
                .filter { it.isNotEmpty() }
                .joinToString(" ")
                .trim()

    // Non-blank isoText is preferred over the number. For example, isoText " " with iso 400 gives
    // "400", and both null give null.
    val isoDisplayText: String?
        get() = isoText?.trim()?.takeIf { it.isNotEmpty() } ?: iso?.toString()

    // True only if requiredProductId holds at least one non-blank token after splitting on commas,
    // pipes, semicolons or whitespace. For example, "pro_a, pro_b" gives true, while ", ;" splits
    // into two empty strings and gives false, as does null.
    val requiresPro: Boolean
        get() = requiredProductId?.trim()?.takeIf { it.isNotEmpty() }?.split(Regex("[,|;\\s\\n\\t]+"))?.any { it.isNotBlank() } ?: false
}
