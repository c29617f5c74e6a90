package unnamed

import android.app.Activity
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Content of the debug routes ("roll_stats_alignment_debug", "network_diag"): no screen in the
 * tree draws them and nothing navigates there, so the route is empty and back leaves it.
 */
class DebugScreenContent(val rollStats: FilmRollViewModel?, val navController: NavHostController) :
    (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    constructor(navController: NavHostController) : this(null, navController)

    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) =
        composable(composer) { BackHandler { navController.popBackStack() } }
}

/**
 * Content of the "login" route: the SMS login screen, in the app's colour scheme. Native screens open it
 * through MainActivity's internal route; done or back closes MainActivity, back to the screen that
 * opened it (the graph's start beneath draws nothing).
 */
class CameraIntroPagerContent(
    val rollStats: FilmRollViewModel,
    val authManager: UserAuthManager,
    val navController: NavHostController,
    val appContext: Context,
    val kind: Byte,
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) =
        composable(composer) {
            NativeLoginScreen(
                authManager,
                rollStats.localState.value ?: "system",
                null,
                { (appContext as Activity).finish() },
                { (appContext as Activity).finish() },
            )
        }
}

@Suppress("UNCHECKED_CAST")
private fun composable(composer: Composer, content: @Composable () -> Unit) = (content as (Composer, Int) -> Unit)(composer, 0)
