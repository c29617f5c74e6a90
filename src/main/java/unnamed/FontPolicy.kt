/*
 * Each property reads or writes a top-level value and each method calls a top-level function, so
 * the object keeps no state of its own; the named getters only choose the weight and style passed
 * on.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import androidx.compose.ui.text.font.FontFamily

/** The app's font policy, as the application and text helpers call it; the work is done by the functions in SelrotecTypography.kt. */
object FontPolicy {
    val weightTypefaces get() = cachedWeightTypefaces
    val typefaceCache get() = typefaceByWeight
    var oemProfile: OemFontProfile?
        get() = cachedProfile
        set(value) { cachedProfile = value }
    var fontMode: FontFamily?
        get() = sansFontFamily
        set(value) { sansFontFamily = value }
    var baseTypeface: Typeface?
        get() = fallbackTypeface
        set(value) { fallbackTypeface = value }

    fun detectOemProfile(): OemFontProfile = detectProfile()

    fun supportsProfile(context: Context, profile: OemFontProfile): Boolean = needsCustomFont(context, profile)

    fun resolveFontMode(profile: OemFontProfile, customFont: Boolean): FontFamily = buildFontFamily(profile, customFont)

    fun resolveTypeface(profile: OemFontProfile, customFont: Boolean): Typeface = createTypeface(profile, customFont)

    fun applyDefaultTypeface(typeface: Typeface) = patchSystemFontMap(typeface)

    fun getRegularTypeface(context: Context): Typeface = getDefaultTypeface(context)

    /**
     * Light passes weight 300 and medium 500 with normal style; semibold 600 and bold 700 pass
     * Typeface.BOLD.
     */
    fun getLightTypeface(context: Context): Typeface = getWeightedTypeface(context, 300, Typeface.NORMAL)

    fun getMediumTypeface(context: Context): Typeface = getWeightedTypeface(context, 500, Typeface.NORMAL)

    fun getSemiBoldTypeface(context: Context): Typeface = getWeightedTypeface(context, 600, Typeface.BOLD)

    fun getBoldTypeface(context: Context): Typeface = getWeightedTypeface(context, 700, Typeface.BOLD)

    /**
     * Italic applies Typeface.ITALIC to the regular face instead of looking up a weight.
     */
    fun getItalicTypeface(context: Context): Typeface = Typeface.create(getDefaultTypeface(context), Typeface.ITALIC)

    /**
     * The package qualifier makes this call the top-level function; unqualified, it would resolve
     * to this method and recurse forever.
     */
    fun getWeightedTypeface(context: Context, weight: Int, style: Int): Typeface = unnamed.getWeightedTypeface(context, weight, style)
}
