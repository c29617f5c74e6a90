/*
 * Animation-scope callback that holds a fling velocity, a scroll scope and a finish callback. Both
 * of its modes throw UnsupportedOperationException, so invoke never returns a value.
 */
package unnamed

import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.ScrollScope
import kotlin.jvm.internal.Ref

/**
 * The constructor only stores its arguments, and invoke reads none of them.
 */
class SnapFlingScopeAction(
    private val initialVelocity: Float,
    private val velocityRef: Ref.FloatRef,
    private val flingScope: ScrollScope,
    private val onFinished: Function1<Float, Unit>,
    private val mode: Byte,
) : Function1<AnimationScope<Float, AnimationVector1D>, Any?> {
    override fun invoke(scope: AnimationScope<Float, AnimationVector1D>): Any {
        return when (mode) {
            0.toByte() -> throw UnsupportedOperationException("library-internal: SnapFlingBehavior decay step")
            else -> throw UnsupportedOperationException("library-internal: SnapFlingBehavior target step")
        }
    }
}
