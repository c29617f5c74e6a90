/*
 * Picks the exit animation for a navigation content change from two flags and from whether the
 * change returns to the film roll screen. On such a return, either flag gives a slide out to the
 * right over 240 ms with linear easing. Otherwise fadeEnabled gives a 300 ms fade to transparent,
 * and with neither flag there is no animation.
 */
package unnamed

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.navigation.NavBackStackEntry

/**
 * 按条件选择内容的退出动画：向右滑出、淡出或无动画。
 */
class ContentExitTransition(
    private val slideEnabled: Boolean,
    private val fadeEnabled: Boolean,
) : (AnimatedContentTransitionScope<*>) -> ExitTransition {

    override fun invoke(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        when {
            // Example: with slideEnabled false, fadeEnabled true and a return transition, this
            // branch is skipped and the next one matches, giving the same slide. The same flags
            // without a return give the fade.
            slideEnabled && isReturnToFilmrollTransition(scope as AnimatedContentTransitionScope<NavBackStackEntry>) -> {
                scope.slideOutOfContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Right,
                    animationSpec = tween(240, easing = LinearEasing),
                )
            }

            isReturnToFilmrollTransition(scope as AnimatedContentTransitionScope<NavBackStackEntry>) && fadeEnabled -> {
                scope.slideOutOfContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Right,
                    animationSpec = tween(240, easing = LinearEasing),
                )
            }

            fadeEnabled -> fadeOut(animationSpec = tween(300), targetAlpha = 0f)
            else -> ExitTransition.None
        }
}
