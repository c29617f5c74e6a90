package unnamed

import android.content.Context

/** Theme lookups: whether the app shows dark, its name for the server, and its colours. */
object ThemeUtils {
    @JvmStatic
    fun isDarkTheme(context: Context): Boolean = SelrotecUtils3.isDarkTheme(context)

    /** "dark" or "light", as the theme in effect. */
    @JvmStatic
    fun getThemeName(context: Context): String = if (isDarkTheme(context)) "dark" else "light"

    @JvmStatic
    fun resolveColors(context: Context): ThemeColors = ThemeColors.colors(context)
}
