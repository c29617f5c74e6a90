package unnamed

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * Applies one step of motion. The offset lives in an Offset state and is read and written only
 * through CardMotionUtils.
 */
class AnimateOffsetCoroutine(
    private val startValue: Float,
    private val endValue: Float,
    private val minValue: Float,
    private val maxValue: Float,
    private val reverse: Boolean,
    private val offsetState: MutableState<Offset>,
    private val velocityState: MutableFloatState
) : suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) {
        // Offset and velocity are read once, so the written result comes from a single consistent
        // pair.
        val offset = CardMotionUtils.readOffset(offsetState)
        val v = velocityState.floatValue
        CardMotionUtils.writeOffset(
            offsetState,
            CardMotionUtils.computeClampedOffset(
                offset,
                v,
                startValue,
                endValue,
                minValue,
                maxValue,
                reverse
            )
        )
    }
}
