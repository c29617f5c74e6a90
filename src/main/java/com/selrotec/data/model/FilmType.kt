/*
 * Lists the film types, each pairing a wire value with a Chinese display label, and parses loose
 * input strings into a type through fromString.
 */
package com.selrotec.data.model

/**
 * Film model type enum.
 */
enum class FilmType(
    val value: String,
    val displayName: String,
) {
    ColorNegative("COLOR_NEGATIVE", "彩色负片"),
    ColorPositive("COLOR_POSITIVE", "反转片"),
    BwNegative("BW_NEGATIVE", "黑白负片"),
    BwPositive("BW_POSITIVE", "黑白正片"),
    /**
     * Unlike the four entries above, this value and the next are lowercase, but fromString still
     * accepts any case because it lowercases its input first.
     */
    Cinema("cinema", "电影卷"),
    Instant("instant", "一次成像");

    companion object {
        /**
         * Parse a filmType string into FilmType; case-insensitive, "-" treated as "_".
         */
        fun fromString(raw: String?): FilmType? {
            if (raw.isNullOrBlank()) return null
            // For example, " Color-Negative " becomes "color_negative" and maps to ColorNegative.
            // Aliases such as "slide" and "bw" also resolve, and any unmatched text gives null.
            val normalized = raw.trim().lowercase().replace("-", "_")
            return when (normalized) {
                "colornegative", "color_negative" -> ColorNegative
                "colorpositive", "color_positive", "slide" -> ColorPositive
                "bwnegative", "bw_negative", "bw" -> BwNegative
                "bwpositive", "bw_positive" -> BwPositive
                "cinema" -> Cinema
                "instant" -> Instant
                else -> null
            }
        }
    }
}
