package unnamed

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

/**
 * Forwards the bounds, threshold and duration to CardMotionUtils.animateToCenter, and writes its
 * progress into the given state holders.
 */
class OffsetSettleCoroutine(
    val initialOffset: Offset,
    val minX: Float,
    val minY: Float,
    val maxX: Float,
    val maxY: Float,
    val dragging: State<Boolean>,
    val velocityThreshold: Float,
    val durationMillis: Long,
    val offsetX: MutableFloatState,
    val offsetY: MutableState<Offset>,
    val settled: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    /**
     * dragging is read once, at launch. Later changes do not reach this animation.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Each update writes x to offsetX and the full pair to offsetY, keeping both in step.
        // settled is only ever set true here, never reset.
        CardMotionUtils.animateToCenter(
            initialOffset = this@OffsetSettleCoroutine.initialOffset,
            minX = this@OffsetSettleCoroutine.minX,
            minY = this@OffsetSettleCoroutine.minY,
            maxX = this@OffsetSettleCoroutine.maxX,
            maxY = this@OffsetSettleCoroutine.maxY,
            isDragged = this@OffsetSettleCoroutine.dragging.value,
            velocityThreshold = this@OffsetSettleCoroutine.velocityThreshold,
            durationMillis = this@OffsetSettleCoroutine.durationMillis,
            onOffsetUpdate = { ox, oy ->
                this@OffsetSettleCoroutine.offsetX.floatValue = ox
                this@OffsetSettleCoroutine.offsetY.value = Offset(x = ox, y = oy)
            },
            onSettled = { this@OffsetSettleCoroutine.settled.value = true }
        )
    }

}
