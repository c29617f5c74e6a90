/*
 * Draws a haze node's backdrop. It first fills with the first specified of the tint, the style
 * color and the fallback style color. It then draws each area's recorded content layer, scaled
 * about the origin and shifted by offset minus the node's position plus that area's on-screen
 * position. Implementing (DrawScope) -> Unit lets an instance be passed wherever a draw block is
 * expected.
 */
package unnamed

import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isFinite
import androidx.compose.ui.geometry.takeOrElse
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.takeOrElse

internal class HazeDrawer(val node: HazeEffectNode, val scale: Float, val offset: Offset) : (DrawScope) -> Unit {

    override fun invoke(drawScope: DrawScope) = with(drawScope) {
        val scale = scale
        val offset = offset
        val node = node
        drawCutout(node, node.tint, scale, offset)
    }

    private fun DrawScope.drawCutout(node: HazeEffectNode, tint: Color, scale: Float, offset: Offset) = node.run {
        val color = tint.takeOrElse { style.color }.takeOrElse { fallbackStyle.color }

        // Fill the background only when one of the colors is specified
        if (color.isSpecified) drawRect(color)

        // Translations happen inside the scale, so they are scaled too: with scale 0.5 and a shift
        // of 100 pixels, content moves 50 pixels on screen.
        this@drawCutout.scale(scale, scale, pivot = Offset.Zero) {
            translateIfNeeded(offset - position) {
                areas.forEach { area ->
                    require(!area.contentDrawing) {
                        "Modifier.haze nodes can not draw Modifier.hazeChild nodes. This should not happen if you are providing correct values for zIndex on Modifier.haze. Alternatively you can use can `canDrawArea` to to filter out parent areas."
                    }
                    // Reading the position without observation keeps position changes from
                    // invalidating this draw.
                    val areaOffset = Snapshot.withoutReadObservation { area.positionOnScreen.value.takeOrElse { Offset.Zero } }
                    translateIfNeeded(areaOffset) {
                        // Released layers and layers with zero width or height are skipped rather
                        // than drawn.
                        area.contentLayer.value?.takeIf { !it.isReleased && it.size.width > 0 && it.size.height > 0 }?.let { drawLayer(it) }
                    }
                }
            }
        }
    }

    // Translates only by a finite, non-zero offset; otherwise draws in place
    private inline fun DrawScope.translateIfNeeded(offset: Offset, block: DrawScope.() -> Unit) {
        // Offset.Unspecified has NaN components, so it fails isFinite and the block draws
        // untranslated.
        if (offset.isFinite && offset != Offset.Zero) {
            translate(offset.x, offset.y, block)
        } else {
            block()
        }
    }
}
