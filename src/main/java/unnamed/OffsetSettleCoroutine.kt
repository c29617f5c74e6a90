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
     * The form Java callers use: the offset comes boxed, and the (unused) continuation of the
     * lambda is passed last.
     */
    constructor(
        initialOffset: Any, minX: Float, minY: Float, maxX: Float, maxY: Float, dragging: State<Boolean>,
        velocityThreshold: Float, durationMillis: Long, offsetX: MutableFloatState, offsetY: MutableState<Offset>,
        settled: MutableState<Boolean>, continuation: Any?,
    ) : this(initialOffset as Offset, minX, minY, maxX, maxY, dragging, velocityThreshold, durationMillis, offsetX, offsetY, settled)

    /**
     * dragging is read once, at launch. Later changes do not reach this animation.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Each step writes the scale to offsetX and the offset to offsetY; the last one also
        // sets settled to whether the end scale shows the detail.
        CardMotionUtils.animateToCenter(
            value = this@OffsetSettleCoroutine.initialOffset,
            containerWidth = this@OffsetSettleCoroutine.minX,
            containerHeight = this@OffsetSettleCoroutine.minY,
            contentWidth = this@OffsetSettleCoroutine.maxX,
            contentHeight = this@OffsetSettleCoroutine.maxY,
            screenFittedMode = this@OffsetSettleCoroutine.dragging.value,
            scale = this@OffsetSettleCoroutine.velocityThreshold,
            // durationMillis carries the packed start offset: x in the high 32 bits, y in the low.
            startOffset = Offset(
                Float.fromBits((this@OffsetSettleCoroutine.durationMillis shr 32).toInt()),
                Float.fromBits(this@OffsetSettleCoroutine.durationMillis.toInt()),
            ),
            onCenter = { scale, offset ->
                this@OffsetSettleCoroutine.offsetX.floatValue = scale
                this@OffsetSettleCoroutine.offsetY.value = offset
            },
            onUpdate = { scale, offset, detail ->
                this@OffsetSettleCoroutine.offsetX.floatValue = scale
                this@OffsetSettleCoroutine.offsetY.value = offset
                this@OffsetSettleCoroutine.settled.value = detail
            }
        )
    }

}
