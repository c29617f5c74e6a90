package unnamed

import android.content.Context
import android.graphics.Color

/**
 * Colours of the view-based native screens, in a light and a dark set. Several callers name the
 * same colour differently (textPrimary, primaryText, titleColor); those names read one value.
 */
class ThemeColors(
    @JvmField val textPrimary: Int,
    @JvmField val textSecondary: Int,
    @JvmField val accent: Int,
    @JvmField val onAccent: Int,
    @JvmField val surface: Int,
    @JvmField val border: Int,
    @JvmField val highlight: Int,
    @JvmField val destructive: Int,
    @JvmField val iconBackgroundColor: Int,
) {
    @JvmField val primaryText = textPrimary
    @JvmField val titleColor = textPrimary
    /** The photo screen's sheets are dark whichever set is read: its info sheet titles 备注 with defaults.textColor. */
    val textColor: Int get() = dark.textPrimary
    @JvmField val onSurfaceColor = textPrimary
    @JvmField val secondaryText = textSecondary
    @JvmField val secondaryTextColor = textSecondary
    @JvmField val subtitleColor = textSecondary
    @JvmField val iconColor = textSecondary
    @JvmField val iconTint = textSecondary
    @JvmField val accentColor = accent
    @JvmField val primaryInteractive = accent
    @JvmField val surfaceColor = surface
    @JvmField val dividerColor = border
    @JvmField val subtleDivider = border
    @JvmField val dangerColor = destructive
    @JvmField val errorColor = destructive
    @JvmField val hintColor = textSecondary
    /** A dark palette has a dark surface. */
    @JvmField val isDark = androidx.core.graphics.ColorUtils.calculateLuminance(surface) < 0.5

    companion object {
        @JvmField
        val defaults = ThemeColors(
            Color.parseColor("#1C1C1E"), Color.parseColor("#8E8E93"), Color.parseColor("#1C1C1E"), Color.WHITE,
            Color.WHITE, Color.parseColor("#E5E5EA"), Color.parseColor("#F2F2F7"), Color.parseColor("#FF3B30"),
            Color.parseColor("#F2F2F7"),
        )

        @JvmField
        val dark = ThemeColors(
            Color.WHITE, Color.parseColor("#8E8E93"), Color.WHITE, Color.BLACK,
            Color.parseColor("#1C1C1E"), Color.parseColor("#38383A"), Color.parseColor("#2C2C2E"), Color.parseColor("#FF453A"),
            Color.parseColor("#2C2C2E"),
        )

        @JvmField
        val DARK = dark

        /** The set that matches the context's current night mode. */
        @JvmStatic
        fun colors(context: Context): ThemeColors = if (SelrotecUtils3.isDarkTheme(context)) dark else defaults
    }
}
