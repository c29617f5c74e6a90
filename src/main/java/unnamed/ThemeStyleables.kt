package unnamed

import com.selrotec.R

/**
 * Styleable arrays read when checking a component's theme.
 */
object ThemeStyleables {
    /** android:textAppearance, enforceMaterialTheme, enforceTextAppearance. */
    @JvmField
    val THEME_ENFORCEMENT: IntArray = R.styleable.ThemeEnforcement
}
