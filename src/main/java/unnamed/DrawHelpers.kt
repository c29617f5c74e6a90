/*
 * Draws scaled, clipped and tinted content for layered effects. Sizes and offsets arrive as packed
 * Longs holding two Float bit patterns, with x or width in the high 32 bits and y or height in the
 * low 32, and each helper decodes them with Float.fromBits. recordLayer captures content into a
 * new graphics layer at a scaled size. drawScaled wraps a drawing block in clip, translate and
 * scale transforms and undoes them afterwards. drawRectWithStyle picks how one item's rectangle is
 * painted.
 */
package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalGraphicsContext
import androidx.compose.ui.unit.roundToIntSize
import kotlin.math.max

internal fun recordLayer(
    scope: ContentDrawScope,
    node: EffectNode,
    scale: Float,
    size: Long,
    offset: Long,
): GraphicsLayer? {
    // Example: a 100x50 size at scale 0.5 rounds to 50x25; a scale so small that either side
    // rounds to 0 makes the function return null instead of a layer.
    val scaledSize = (Size(
        width = Float.fromBits((size shr 32).toInt()),
        height = Float.fromBits((size and 0xffffffffL).toInt())
    ) * scale).roundToIntSize()
    return if (
        scaledSize.width > 0 &&
        scaledSize.height > 0
    ) {
        node.currentValueOf(LocalGraphicsContext).createGraphicsLayer().apply {
            with(scope) { this@apply.record(scaledSize, LayerContentDrawer(node, scale, offset)) }
        }
    } else null
}

/**
 * Draws [block] scaled so that [sourceSize] covers this scope, optionally clipped to the
 * scope bounds and translated by [offset].
 */
internal inline fun DrawScope.drawScaled(
    offset: Long,
    sourceSize: Long,
    clip: Boolean,
    crossinline block: DrawScope.() -> Unit,
) {
    val sourceSizeX = Float.fromBits((sourceSize shr 32).toInt())
    val sourceSizeY = Float.fromBits((sourceSize and 0xffffffffL).toInt())
    // The larger ratio makes the source cover the scope: a 200x100 scope with a 100x100 source
    // gives scale 2, drawing 200x200, and the extra height is cut off only when clip is true.
    val scale = max(
        size.width / sourceSizeX,
        size.height / sourceSizeY
    )

    val canvasSize = drawContext.size
    val clipRight = size.width
    val clipBottom = size.height
    val clipEffect = ClipOp.Intersect

    // The outer finally passes the draw context and the size captured above to restoreDrawContext,
    // so that step runs even if block throws.
    drawContext.canvas.save()
    try {
        if (clip) {
            drawContext.transform.clipRect(left = 0f, top = 0f, right = clipRight, bottom = clipBottom, clipOp = clipEffect)
        }

        // Translate only when both coordinates are finite and the offset is not zero
        val exponentBits = (offset and 0x7f8000007f800000L) xor 0x7f8000007f800000L
        // After the xor, a half's exponent bits read zero only for infinity or NaN. Subtracting
        // one from each half then sets that half's sign bit, so any non-zero masked result rejects
        // the offset.
        val offsetIsFinite = (exponentBits - 0x100000001L) and (Long.MIN_VALUE or 0x80000000L) == 0L
        if (offsetIsFinite && offset != Offset.Zero.packedValue) {
            val translateX = Float.fromBits((offset shr 32).toInt())
            val translateY = Float.fromBits((offset and 0xffffffffL).toInt())
            drawContext.transform.translate(translateX, translateY)
            try {
                val scaleContext = drawContext
                val scaleCanvasSize = scaleContext.size
                scaleContext.canvas.save()
                try {
                    scaleContext.transform.scale(scale, scale, Offset.Zero)
                    block()
                } finally {
                    scaleContext.canvas.restore()
                    scaleContext.size = scaleCanvasSize
                }
            } finally {
                // The translation is undone by an inverse translate, not by a canvas restore.
                drawContext.transform.translate(-translateX, -translateY)
            }
        } else {
            val scaleContext = drawContext
            val scaleCanvasSize = scaleContext.size
            scaleContext.canvas.save()
            try {
                scaleContext.transform.scale(scale, scale, Offset.Zero)
                block()
            } finally {
                scaleContext.canvas.restore()
                scaleContext.size = scaleCanvasSize
            }
        }
    } finally {
        restoreDrawContext(drawContext, canvasSize)
    }
}

internal fun DrawScope.drawRectWithStyle(
    item: LayerItem,
    node: androidx.compose.ui.node.CompositionLocalConsumerModifierNode,
    offset: Long,
    size: Long,
    tintBrush: Brush?,
) {
    val itemBrush = item.brush
    // A brush with a tint goes through DrawLayerLambda. A brush alone or a tint alone fills this
    // scope's size at the offset. A plain colour fills the passed size from the origin and ignores
    // the offset.
    when {
        itemBrush != null -> {
            if (tintBrush != null) {
                node.runWithNode(DrawLayerLambda(this, offset, item, tintBrush))
            } else {
                drawRect(
                    brush = itemBrush,
                    topLeft = Offset(offset),
                    size = this.size,
                    blendMode = item.blendMode
                )
            }
        }
        tintBrush != null -> drawRect(
            brush = tintBrush,
            topLeft = Offset(offset),
            size = this.size,
            colorFilter = ColorFilter.tint(item.color)
        )
        else -> drawRect(
            color = item.color,
            topLeft = Offset.Zero,
            size = Size(size),
            blendMode = item.blendMode
        )
    }
}

internal fun DrawScope.drawRectAtOrigin(
    item: LayerItem,
    node: androidx.compose.ui.node.CompositionLocalConsumerModifierNode,
    tintBrush: Brush?,
) {
    // A zero offset and the scope's own size make the brush-only, tint-only and colour branches
    // cover the same area.
    drawRectWithStyle(item, node, Offset.Zero.packedValue, this.size.packedValue, tintBrush)
}
