package unnamed

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry

/** Several lambda bodies in one class; [branch] selects the one that runs. */
class SlideTransitionFunction(@JvmField val payload: Any?, @JvmField val slideEnabled: Boolean, @JvmField val fadeEnabled: Boolean, @JvmField val branch: Byte) : Function1<Any?, Any?> {

    /**
     * This constructor always selects branch 1 and stores the state as payload, which branch 1
     * reads as the MutableState flag.
     */
    constructor(slideEnabled: Boolean, fadeEnabled: Boolean, state: MutableState<*>) : this(state, slideEnabled, fadeEnabled, 1)

    /**
     * Each branch casts payload and the two flags to its own types, so an instance only works for
     * the branch it was built for; a mismatch throws ClassCastException.
     */
    override fun invoke(transition: Any?): Any? = when (branch.toInt()) {
        0 -> {
            throw UnsupportedOperationException("library-internal: AndroidSelectionHandles_androidKt.h")
        }
        1 -> {
            val target = this.payload as MutableState<*>
            var transition = transition as AnimatedContentTransitionScope<*>
            val handleCursorDrag = transition.initialState as NavBackStackEntry
            // First match wins, so the route check overrides every slide and fade option.
            when {
                // Coming back from the film roll list while the flag is set: no enter animation
                handleCursorDrag.destination.route == "filmroll_list" && target.value as Boolean -> EnterTransition.None
                // Branches 37 and 38 build the same 220 ms linear slide, so either flag enables
                // the slide when isPushTransition holds.
                this.slideEnabled && TransitionRules.isPushTransition(transition) -> slideInHorizontally(tween(220, easing = LinearEasing), FilmRollDbFunction<Int, Int>(28.toByte()))
                TransitionRules.isPushTransition(transition) && this.fadeEnabled -> slideInHorizontally(tween(220, easing = LinearEasing), FilmRollDbFunction<Int, Int>(28.toByte()))
                // Fade is reached only when the transition is not a slide; it runs 300 ms with the
                // default easing.
                this.fadeEnabled -> fadeIn(tween(300))
                else -> EnterTransition.None
            }
        }
        else -> {
            throw UnsupportedOperationException("library-internal: SwipeToDismissBoxKt.b")
        }
    }
}
