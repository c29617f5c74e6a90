/*
 * One-argument function object whose three Any fields and packed offset are cast per kind. In kind
 * 0 the argument is a GraphicsLayer: the highlight is recorded into it at the draw scope's size,
 * then drawn, shifted by offset when that offset is usable. The first secondary constructor sets
 * kind 0 and the second kind 2, with the FloatArray placed in first.
 */
package unnamed

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.layer.CompositingStrategy
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.unit.toIntSize
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

class DrawLayerLambda(
    val first: Any,
    val second: Any,
    val offset: Long,
    val third: Any,
    val kind: Byte,
) : Function1<Any?, Any?> {
    constructor(first: DrawScope, offset: Long, second: LayerItem, third: Brush) : this(first, second, offset, third, 0)
    constructor(offset: Long, first: FloatArray, second: Ref.IntRef, third: Ref.FloatRef) : this(first, second, offset, third, 2)

    override fun invoke(p0: Any?): Any? {
        return when (kind.toInt()) {
            0 -> {
                val drawScope = first as DrawScope
                val layerItem = second as LayerItem
                val brush = third as Brush
                val highlightLayer = p0 as GraphicsLayer
                // Offscreen compositing renders the layer into its own buffer before it is drawn.
                highlightLayer.compositingStrategy = CompositingStrategy.Offscreen
                with(drawScope) {
                    // Recording runs DispatchFunction with layerItem and brush at the scope size
                    // from toIntSize; this only fills the layer, and drawing happens below.
                    highlightLayer.record(
                        drawScope.size.toIntSize(),
                        DispatchFunction(layerItem, brush, 6) as DrawScope.() -> Unit,
                    )
                }
                val currentOffset = offset
                // Both packed coordinates are finite and the offset is not zero
                if (((0x7f8000007f800000L xor (currentOffset and 0x7f8000007f800000L)) - 4294967297L and -0x7fffffff80000000L) == 0L &&
                    currentOffset != Offset.Zero.packedValue
                ) {
                    // x sits in the high 32 bits and y in the low 32 bits as raw float bits; for
                    // example 0x3F80000040000000 yields x 1.0 and y 2.0.
                    val offsetX = Float.fromBits((currentOffset shr 32).toInt())
                    val offsetY = Float.fromBits((currentOffset and 0xffffffffL).toInt())
                    drawScope.drawContext.transform.translate(offsetX, offsetY)
                    // The translation is undone in finally, so a throwing drawLayer still restores
                    // the canvas transform for later drawing.
                    try {
                        drawScope.drawLayer(highlightLayer)
                    } finally {
                        drawScope.drawContext.transform.translate(-offsetX, -offsetY)
                    }
                } else {
                    // A zero, infinite or NaN offset draws the layer at its recorded position
                    // without translation.
                    drawScope.drawLayer(highlightLayer)
                }
                return Unit
            }
            1 -> {
                val rect = first as Rect
                val paddingValues = second as Ref.ObjectRef<*>
                val draw = third as ColorFilter
                val alpha = p0 as ContentDrawScope
                throw UnsupportedOperationException("library-internal: BorderModifierNode draw cache")
            }
            2 -> {
                val factor = first as FloatArray
                val lineIndex = second as Ref.IntRef
                val startIndex = third as Ref.FloatRef
                throw UnsupportedOperationException("library-internal: MultiParagraph.fillBoundingBoxes")
            }
            else -> {
                val stateValue = second as State<*>
                val strategy = third as Path
                val scope = p0 as DrawScope
                throw UnsupportedOperationException("library-internal: PullToRefresh indicator arc")
            }
        }
    }
}
