/*
 * Holds one lens catalog entry as parsed by Gson and derives its display text. Brand, full name
 * and a short parameter line are each built from trimmed fields, with null or blank values
 * skipped.
 */
package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

data class LensModelDto(
    val id: String,
    val brand: String,
    @SerializedName("brandEn") val brandEn: String? = null,
    val subBrand: String? = null,
    val subBrandEn: String? = null,
    val name: String,
    val coverUrl: String? = null,
    val year: String? = null,
    val mountTypes: List<String>? = null,
    val aperture: String? = null,
    val focalLength: String? = null,
    val lensStructure: String? = null,
    val description: String? = null,
    val brandLogoUrl: String? = null,
    val brandLogoUrlLight: String? = null,
    val brandLogoUrlDark: String? = null,
    @SerializedName("displayBrand") val serverDisplayBrand: String? = null,
    @SerializedName("displayName") val serverDisplayName: String? = null
) {
    /**
     * Falls back from the server's displayBrand to subBrand to brand, skipping values that are
     * null or blank after trimming. The result can still be empty when brand is blank.
     */
    val displayBrand: String
        get() = serverDisplayBrand?.trim().takeUnless { it.isNullOrEmpty() }
            ?: subBrand?.trim().takeUnless { it.isNullOrEmpty() }
            ?: brand.trim()

    /**
     * Without a server value, joins the brand and the trimmed name and drops empty pieces, so
     * brand "X" with a blank name gives "X" with no trailing space.
     */
    val displayName: String
        get() = serverDisplayName?.trim().takeUnless { it.isNullOrEmpty() }
            ?: listOf(displayBrand, name.trim())
                .filter { it.isNotEmpty() }
                .joinToString(" ")

    fun getParameterSummary(): String? {
        val parts = listOf(
            focalLength?.trim().takeUnless { it.isNullOrEmpty() },
            aperture?.trim().takeUnless { it.isNullOrEmpty() },
            mountTypes?.joinToString(" / ")?.trim().takeUnless { it.isNullOrEmpty() }
        ).filterNotNull()
        // Returns null rather than an empty string when no part survives.
        return parts.takeIf { it.isNotEmpty() }?.joinToString(" · ")
    }
}
