package unnamed

/** Picks the brand logo variant that suits the theme, falling back to the plain logo. */
object BrandLogos {
    @JvmStatic
    fun selectUrl(light: String?, dark: String?, default: String?, isDark: Boolean): String? =
        (if (isDark) dark else light)?.takeIf { it.isNotBlank() } ?: default?.takeIf { it.isNotBlank() }
}
