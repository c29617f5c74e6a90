/*
 * Holds the observable state of one screen region: its screen position, size, stacking order and
 * the GraphicsLayer that draws its content. These are Compose snapshot state, so readers recompose
 * when they change. Position and size start Unspecified and the layer starts null until something
 * writes them.
 */
package unnamed

import android.view.WindowId
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.layer.GraphicsLayer

class HazeArea {

    /**
     * 在屏幕空间中的坐标
     */
    @JvmField val positionOnScreen: MutableState<Offset> = mutableStateOf(Offset.Unspecified)
    @JvmField val size: MutableState<Size> = mutableStateOf(Size.Unspecified)

    /**
     * 层叠顺序，值越大越靠上
     */
    @JvmField val zIndex = mutableFloatStateOf(0f)

    /**
     * A snapshot-state set, so adding or removing entries is seen by its readers like the other
     * state fields.
     */
    val dirtyStates = mutableStateSetOf<Any>()


    var windowId: WindowId? = null

    /**
     * 识别区域的 GraphicsLayer
     */
    @JvmField val contentLayer: MutableState<GraphicsLayer?> = mutableStateOf(null)
    fun getContentLayer(): GraphicsLayer? {
        return contentLayer.value
    }

    /**
     * Gives the position as the raw Long packed inside the Offset; while unset this is the packed
     * form of Offset.Unspecified.
     */
    fun getPositionOnScreen(): Long {
        return positionOnScreen.value.packedValue
    }


    /**
     * A plain field, not snapshot state, so changing it triggers no recomposition.
     */
    var contentDrawing = false
    override fun toString(): String {
        return buildString {
            append("HazeArea(")
            append("positionOnScreen=${positionOnScreen.value}, ")
            append("size=${size.value}, ")
            append("zIndex=${zIndex.floatValue}, ")
            append("contentLayer=${getContentLayer()}, ")
            append("contentDrawing=$contentDrawing")
            append(")")
        }
    }


}
