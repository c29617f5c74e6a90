package unnamed

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Adds each drag delta to dragAmountState and clamps the running total on each axis.
 */
internal class DragGestureHandler2(
    private val enabled: Boolean,
    private val xOffsetState: State<Float>,
    private val yOffsetState: State<Offset>,
    private val minOffsetX: Float,
    private val maxOffsetX: Float,
    private val minOffsetY: Float,
    private val maxOffsetY: Float,
    private val isDraggingState: MutableState<Offset?>,
    private val dragAmountState: MutableState<Offset>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // When disabled, no detector is installed and drags pass through to other handlers.
        if (enabled) {
            // The total is clamped, not the delta. With a total of 95, a max of 100 and a delta of
            // 10, the result is 100.
            detectDragGestures(
                onDrag = { change, dragAmount ->
                    change.consume()

                    val newOffsetX = (dragAmountState.value.x + dragAmount.x)
                        .coerceIn(minOffsetX, maxOffsetX)
                    val newOffsetY = (dragAmountState.value.y + dragAmount.y)
                        .coerceIn(minOffsetY, maxOffsetY)

                    dragAmountState.value = Offset(newOffsetX, newOffsetY)
                }
            )
        }
    }
}
