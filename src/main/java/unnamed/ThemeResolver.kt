package unnamed

import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.navigation.compose.composable

/** Theme colours and attributes of the native screens, and the device brand reported to the backend. */
object ThemeResolver {
    /**
     * Adds a Compose destination to the nav graph in the compiled form FilmRollScreenLambda calls:
     * four optional transition lambdas and the content as a composable lambda instance (the mask
     * only marks which arguments were left at their defaults).
     */
    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    @JvmStatic
    fun addRoute(
        builder: androidx.navigation.NavGraphBuilder,
        route: String,
        enter: Any?,
        exit: Any?,
        popEnter: Any?,
        popExit: Any?,
        content: Any,
        mask: Int,
    ) {
        val body = content as kotlin.jvm.functions.Function4<androidx.compose.animation.AnimatedContentScope, androidx.navigation.NavBackStackEntry, androidx.compose.runtime.Composer, Int, Unit>
        builder.composable(
            route, emptyList(), emptyList(),
            enter as NavEnter?, exit as NavExit?, popEnter as NavEnter?, popExit as NavExit?, null,
        ) { entry -> body(this, entry, androidx.compose.runtime.currentComposer, 0) }
    }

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

private typealias NavEnter = androidx.compose.animation.AnimatedContentTransitionScope<androidx.navigation.NavBackStackEntry>.() -> androidx.compose.animation.EnterTransition?
private typealias NavExit = androidx.compose.animation.AnimatedContentTransitionScope<androidx.navigation.NavBackStackEntry>.() -> androidx.compose.animation.ExitTransition?
