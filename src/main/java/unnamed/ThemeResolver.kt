package unnamed

import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner

/** Theme colours and attributes of the native screens, and the device brand reported to the backend. */
object ThemeResolver {
    @JvmStatic
    fun colors(context: Context): ThemeColors = ThemeColors.colors(context)

    @JvmStatic
    fun of(context: Context): ThemeColors = ThemeColors.colors(context)

    @JvmStatic
    fun resolveTheme(context: Context): ThemeColors = ThemeColors.colors(context)

    @JvmStatic
    fun palette(context: Context): ThemeColors = ThemeColors.colors(context)

    @JvmStatic
    fun resolveColors(context: Context): ThemeColors = ThemeColors.colors(context)

    @JvmStatic
    fun resolve(context: Context): ThemeColors = ThemeColors.colors(context)

    /** The theme attribute's value, or null when the theme does not define it. */
    @JvmStatic
    fun resolveAttribute(context: Context, attr: Int): TypedValue? {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value else null
    }

    @JvmStatic
    fun findViewModelStoreOwner(view: View): ViewModelStoreOwner? = view.findViewTreeViewModelStoreOwner()

    @JvmStatic
    fun deviceBrand(): String = Build.BRAND?.takeIf { it.isNotBlank() } ?: Build.MANUFACTURER.orEmpty()

    @JvmStatic
    fun resolveDeviceBrand(): String = deviceBrand()

    @JvmStatic
    fun copyOfFloats(values: FloatArray, length: Int): FloatArray = values.copyOf(length)
}
