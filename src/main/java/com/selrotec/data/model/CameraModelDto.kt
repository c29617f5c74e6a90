/*
 * Holds a camera model parsed by Gson and builds display strings for a catalog from it. Several
 * fields accept alternate JSON keys. displayBrand and displayName use trimmed server values first
 * and fall back to brand and name. displayNameOptions and displayNameOption put the brand in front
 * of name variants through prefixedDisplayName. nameOptionValue matches typed text against the raw
 * names, and indexSectionKey maps sectionKey to an index letter.
 */
package com.selrotec.data.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class CameraModelDto(
    val id: String,
    val brand: String,
    val name: String,
    @SerializedName("brandEn") val brandEn: String? = null,
    @SerializedName("cameraType") val cameraType: String? = null,
    val coverUrl: String? = null,
    val coverUrls: List<String>? = null,
    @SerializedName(value = "coverRevision", alternate = ["cover_revision"])
    val coverRevision: Int? = null,
    val description: String? = null,
    val names: List<CameraModelNameEntry>? = null,
    @SerializedName("displayBrand") val serverDisplayBrand: String? = null,
    @SerializedName("displayName") val serverDisplayName: String? = null,
    @SerializedName("brandLogoUrl") val brandLogoUrl: String? = null,
    @SerializedName("brandLogoUrlLight") val brandLogoUrlLight: String? = null,
    @SerializedName("brandLogoUrlDark") val brandLogoUrlDark: String? = null,
    @SerializedName(value = "year", alternate = ["releaseYear", "release_year"])
    val year: String? = null,
    @SerializedName(value = "isFixedLens", alternate = ["fixedLens", "fixed_lens", "is_fixed_lens"])
    @JsonAdapter(CameraBooleanAdapter::class)
    val isFixedLens: Boolean? = null,

    @SerializedName(value = "mountType", alternate = ["mount_type"])
    val mountType: String? = null,

    @SerializedName(value = "focalLength", alternate = ["focal_length"])
    val focalLength: String? = null,

    @SerializedName(value = "lensStructure", alternate = ["lens_structure"])
    val lensStructure: String? = null,

    val attributes: List<CameraAttributeDto>? = null,
    @SerializedName("catalogSortKey") val catalogSortKey: String? = null,
    @SerializedName("sectionKey") val sectionKey: String? = null,
    @SerializedName("sortVersion") val sortVersion: String? = null
) {
    // Trims both parts and drops empty ones, so brand "Alpha" with name " X1 " gives "Alpha X1",
    // and an empty brand leaves just "X1".
    private fun prefixedDisplayName(rawName: String): String =
        listOf(brand.trim(), rawName.trim()).filter { it.isNotEmpty() }.joinToString(" ")

    private fun MutableList<String>.appendDisplayNameOption(
        seen: MutableSet<String>,
        rawName: String
    ) {
        val prefixedName = prefixedDisplayName(rawName)
        // The set removes duplicates by their prefixed form, so two entries that differ only in
        // surrounding spaces add one option, and blank results are skipped.
        if (prefixedName.isNotEmpty() && seen.add(prefixedName)) add(prefixedName)
    }

    // A blank server value counts as missing and falls back to brand.
    val displayBrand: String
        get() = serverDisplayBrand?.trim()?.takeIf { it.isNotEmpty() } ?: brand.trim()

    // Unlike prefixedDisplayName, this puts displayBrand in front, not brand.
    val displayName: String
        get() = serverDisplayName?.trim()?.takeIf { it.isNotEmpty() }
            ?: listOf(displayBrand, name.trim()).filter { it.isNotEmpty() }.joinToString(" ")

    // Entries marked primary come before the others, and each group is ordered case-insensitively
    // by value; any option equal to an earlier one is dropped.
    val displayNameOptions: List<String>
        get() = buildList {
            val seen = mutableSetOf<String>()
            // The model's own name comes first, unless it is blank.
            appendDisplayNameOption(seen, name)
            (names ?: emptyList())
                .sortedWith(
                    compareByDescending<CameraModelNameEntry> { it.isPrimary }
                        .thenBy(String.CASE_INSENSITIVE_ORDER) { it.value }
                )
                .forEach { appendDisplayNameOption(seen, it.value) }
        }

    // Keeps only non-primary names, trimmed and without duplicates, joined with " / ", so entries
    // "X" and "X " give "X"; returns null when none remain.
    val alternateNameDisplayText: String?
        get() = (names ?: emptyList())
            .filterNot { it.isPrimary }
            .map { it.value.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .takeIf { it.isNotEmpty() }
            ?.joinToString(" / ")

    // Returns the matched raw name with the brand in front, or null when nothing matches.
    fun displayNameOption(matching: String?): String? = nameOptionValue(matching)?.let(::prefixedDisplayName)

    // Keeps the value only if it is one ASCII letter after uppercasing, so "b" gives "B", while
    // "ab", "1" or null give "#".
    val indexSectionKey: String
        get() = sectionKey?.trim()?.uppercase()?.takeIf { it.length == 1 && it[0] in 'A'..'Z' } ?: "#"

    /** Finds the model name that equals the typed text on its own or prefixed by one of the brand names. */
    fun nameOptionValue(matching: String?): String? {
        val typed = matching?.trim().orEmpty()
        if (typed.isEmpty()) return null
        // brandEn may be null; nulls, blanks and duplicates are removed, so equal brand and
        // displayBrand yield one prefix.
        val brandPrefixes = listOf(brand, displayBrand, brandEn)
            .mapNotNull { it?.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        // name is checked before names, in list order, and the trimmed value is returned, so typed
        // "Alpha X1" with brand "Alpha" and name "X1" returns "X1".
        return (listOf(name) + (names ?: emptyList()).map { it.value })
            .map { it.trim() }
            .firstOrNull {
                // The comparison is exact and case-sensitive, with a single space between prefix
                // and name.
                it.isNotEmpty() && (typed == it || brandPrefixes.any { prefix -> typed == "$prefix $it" })
            }
    }
}
