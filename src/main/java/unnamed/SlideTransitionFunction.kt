package unnamed

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterExitTransitionKt
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.AnimationSpecKt
import androidx.compose.animation.core.EasingKt
import androidx.compose.foundation.gestures.DraggableAnchorsConfig
import androidx.compose.foundation.text.selection.AndroidSelectionHandles_androidKt
import androidx.compose.foundation.text.selection.OffsetProvider
import androidx.compose.material3.SwipeToDismissBoxKt
import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.IntSize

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
            val offsetProvider = this.payload as OffsetProvider
            val allowPress = this.slideEnabled
            val handleCursorDrag = this.fadeEnabled
            val it = transition as SemanticsPropertyReceiver
            AndroidSelectionHandles_androidKt.h(offsetProvider, allowPress, handleCursorDrag, it)
        }
        1 -> {
            val target = this.payload as MutableState<*>
            var transition = transition as AnimatedContentTransitionScope<*>
            val handleCursorDrag = transition.initialState as RouteEntry
            // First match wins, so the route check overrides every slide and fade option.
            when {
                // Coming back from the film roll list while the flag is set: no enter animation
                handleCursorDrag.destination.info.route == "filmroll_list" && target.value as Boolean -> EnterTransition.None
                // Branches 37 and 38 build the same 220 ms linear slide, so either flag enables
                // the slide when isSlideTransition holds.
                this.slideEnabled && NavTransitions.isSlideTransition(transition) -> EnterExitTransitionKt.slideInHorizontally(AnimationSpecKt.`tween$default`(220, 0, EasingKt.getLinearEasing(), 2, null), IntMapFunction(28.toByte()))
                NavTransitions.isSlideTransition(transition) && this.fadeEnabled -> EnterExitTransitionKt.slideInHorizontally(AnimationSpecKt.`tween$default`(220, 0, EasingKt.getLinearEasing(), 2, null), IntMapFunction(28.toByte()))
                // Fade is reached only when the transition is not a slide; it runs 300 ms with the
                // default easing.
                this.fadeEnabled -> EnterExitTransitionKt.`fadeIn$default`(AnimationSpecKt.`tween$default`(300, 0, null, 6, null), 0.0f, 2, null)
                else -> EnterTransition.None
            }
        }
        else -> {
            val size = this.payload as IntSize
            val it = this.slideEnabled
            val it2 = this.fadeEnabled
            val anchors = transition as DraggableAnchorsConfig
            SwipeToDismissBoxKt.b(size, it, it2, anchors)
        }
    }
}
