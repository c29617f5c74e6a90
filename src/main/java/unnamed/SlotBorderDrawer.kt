/*
 * Draws a slot's border using the first visible layer among primaryLayer, the style layer and the
 * default style layer. If none is visible, it falls back to the first BlurEffectSupport layer, and
 * if that is also missing it draws nothing. When the slot is partly transparent, the border is
 * recorded into a temporary graphics layer carrying the slot's alpha. Otherwise it is drawn
 * directly, with a gradient brush when gradientSpec is set.
 */
package unnamed

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalGraphicsContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.takeOrElse

class SlotBorderDrawer(private val slot: BlurEffectNode) : DrawBehavior {

    override fun draw(scope: ContentDrawScope) {
        // 获取有效的 border
        val effectiveBorder: LayerItem = (slot.primaryLayer.takeIf { it.isVisible() }
            ?: slot.style.layer.takeIf { it.isVisible() }
            ?: slot.defaultStyle.layer).takeIf { it.isVisible() }
            ?: BlurEffectSupport.layers(slot).firstOrNull()?.let { firstLayer ->
                val brush: Brush? = firstLayer.brush
                // An unspecified border width becomes 0dp here.
                val width = BlurEffectSupport.borderWidth(slot).takeOrElse { 0.dp }
                // With no brush, the alpha scales by width / 72 + 1 and is capped at 1. For
                // example, alpha 0.5 at 36dp gives 0.75, and a 0dp width leaves the alpha
                // unchanged.
                if (brush == null) {
                    // Without a brush the color alpha is raised in proportion to the width
                    val finalWidth = width.takeOrElse { DefaultBorderWidth.DEFAULT_WIDTH }
                    val color = firstLayer.color
                    LayerItem(
                        color.copy(alpha = (color.alpha * (finalWidth.value / 72f + 1f)).coerceAtMost(1f)),
                        firstLayer.blendMode,
                        brush
                    )
                } else {
                    firstLayer
                }
            }
            ?: return

        val alpha = slot.alpha
        // The alpha is applied once to the whole recorded layer rather than to each drawn color.
        if (alpha < 1f) {
            val context = slot.currentValueOf(LocalGraphicsContext)
            val layer = context.createGraphicsLayer()
            try {
                layer.alpha = alpha
                with(scope) {
                    layer.record(block = LayerRecordAction(effectiveBorder, this@SlotBorderDrawer))
                }
                scope.drawLayer(layer)
            } finally {
                // The layer is released even if recording or drawing throws.
                context.releaseGraphicsLayer(layer)
            }
            // Returning here stops the border from being drawn a second time without alpha.
            return
        }

        DrawHelpers.drawRectAtOrigin(
            scope,
            effectiveBorder,
            slot,
            slot.gradientSpec?.let { createGradientBrush(it) }
        )
    }

}
