package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/** Composable bodies that capture nothing, shared by the navigation graph. */
object ComposableConstants {
    /** The roll-list route draws nothing of its own: the native home list shows beneath it. */
    @JvmField
    val filmRollList: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { }
}
