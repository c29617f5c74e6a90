package unnamed

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.navigation.NavBackStackEntry

/** Which navigation transitions count as a push forward from the roll list (to settings or an order detail). */
object TransitionRules {
    fun isPushTransition(scope: AnimatedContentTransitionScope<*>): Boolean {
        val initialRoute = (scope.initialState as NavBackStackEntry).destination.route
        val targetRoute = (scope.targetState as NavBackStackEntry).destination.route
        return initialRoute == "filmroll_list" && (targetRoute == "settings" || targetRoute?.contains("pending_order_detail") == true)
    }
}
