/*
 * Packages the current drag state into an OnEventHandler and hands it to callback each time the
 * object is invoked.
 */
package unnamed

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * 手势事件回调 Lambda
 *
 * 创建拖动事件对象并通过 callback 分发
 *
 * [callback] 回调函数，接收事件对象
 * [offsetState] 偏移量状态
 * [positionState] 位置状态 (Offset: x, y 打包为 Long)
 */
class DragGestureLambda(
    private val callback: (OnEventHandler) -> Unit,
    private val steps: Int,
    private val bound: Float,
    private val reverse: Boolean,
    private val offsetState: MutableFloatState,
    private val positionState: MutableState<Offset>
) {
    operator fun invoke() {
        val offset = offsetState.floatValue
        // The packed Offset holds x as float bits in the high 32 bits and y in the low 32 bits, so
        // each half is shifted or masked and converted back with Float.fromBits.
        val x = Float.fromBits((CardMotionUtils.readOffset(positionState).packedValue shr 32).toInt())
        val y = Float.fromBits(((positionState.value.packedValue and 0xFFFFFFFFL).toInt()))
        callback(OnEventHandler(steps.toFloat(), bound, reverse, offset, x, y))
    }
}
