package unnamed

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * A small callback chosen by [kind]: 6 draws a tint layer masked by a brush, 0 follows a vertical
 * drag of a bottom sheet.
 */
class DispatchFunction private constructor(
    private val first: Any,
    private val second: Any,
    private val kind: Int,
) : (Any?) -> Unit {

    /** Draws [layer] and keeps it only where [mask] is opaque. */
    constructor(layer: LayerItem, mask: Brush, kind: Int) : this(layer as Any, mask as Any, kind)

    /**
     * Follows a vertical drag of the sheet: each call takes the drag delta as a fraction of the
     * sheet's full height (positive downwards) and shrinks or grows [heightFraction] by it.
     */
    constructor(sheetDragging: MutableState<Boolean>, heightFraction: MutableFloatState) :
        this(sheetDragging as Any, heightFraction as Any, 0)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?) {
        if (kind == 6) {
            val layer = first as LayerItem
            val mask = second as Brush
            with(arg as DrawScope) {
                val brush = layer.brush
                if (brush != null) {
                    drawRect(brush = brush, blendMode = layer.blendMode)
                } else {
                    drawRect(color = layer.color, blendMode = layer.blendMode)
                }
                drawRect(brush = mask, blendMode = BlendMode.DstIn)
            }
            return
        }
        val sheetDragging = first as MutableState<Boolean>
        val heightFraction = second as MutableFloatState
        sheetDragging.value = true
        heightFraction.floatValue = (heightFraction.floatValue - (arg as Float)).coerceIn(0f, 1f)
    }
}
