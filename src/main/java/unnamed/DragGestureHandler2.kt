package unnamed

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Adds each drag delta to dragAmountState and clamps the running total to the pan range of the
 * bitmap, zoomed by zoomState, in the container (CardMotionUtils.computeClampedOffset).
 */
internal class DragGestureHandler2(
    private val enabled: Boolean,
    private val zoomState: State<Float>,
    private val yOffsetState: State<Offset>,
    private val containerWidth: Float,
    private val containerHeight: Float,
    private val contentWidth: Float,
    private val contentHeight: Float,
    private val isDraggingState: MutableState<Offset?>,
    private val dragAmountState: MutableState<Offset>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // When disabled, no detector is installed and drags pass through to other handlers.
        if (enabled) {
            // The total is clamped, not the delta: a drag past the bitmap's edge stops at the edge.
            detectDragGestures(
                onDrag = { change, dragAmount ->
                    change.consume()

                    dragAmountState.value = CardMotionUtils.computeClampedOffset(
                        dragAmountState.value + dragAmount, zoomState.value,
                        containerWidth, containerHeight, contentWidth, contentHeight, enabled,
                    )
                }
            )
        }
    }
}
