package unnamed

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideOutVertically

class SlideTransitionFactory(private val flags: FlagPair, private val kind: Byte) :
    (AnimatedContentTransitionScope<*>) -> ExitTransition {
    /**
     * Kind 0 ignores available. For other kinds, relative off means no exit animation, and
     * available on picks a linear downward slide out of the container.
     */
    override fun invoke(receiver: AnimatedContentTransitionScope<*>): ExitTransition = when (kind.toInt()) {
        0 ->
            if (flags.relative) slideOutVertically(tween(350), FilmRollDbFunction(28)) else ExitTransition.None
        else -> when {
            !flags.relative -> ExitTransition.None
            flags.available -> receiver.slideOutOfContainer(
                towards = AnimatedContentTransitionScope.SlideDirection.Down,
                animationSpec = tween(350, easing = LinearEasing)
            )
            else -> slideOutVertically(tween(350), FilmRollDbFunction(28))
        }
    }
}
