/*
 * Acts as a draw or layer callback driven by an animated float. Mode 0 draws the content and then
 * covers it with white in difference blend at the animated alpha. Any other mode copies the
 * animated value into the layer's alpha.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

class AlphaOverlayDraw(
    val alpha: Animatable<Float, *>,
    val mode: Byte
) : Function1<Any?, Any> {
    override operator fun invoke(p1: Any?): Any {
        when (mode.toInt()) {
            0 -> {
                val scope = p1 as ContentDrawScope
                scope.drawContent()
                // At 0.01 or below the overlay is skipped, so a nearly finished fade adds no extra
                // draw.
                if (alpha.value > 0.01f) {
                    scope.drawRect(color = Color.White, alpha = alpha.value,
                        blendMode = BlendMode.Difference)
                }
                return Unit
            }
            else -> {
                val scope = p1 as GraphicsLayerScope
                scope.alpha = alpha.value
                return Unit
            }
        }
    }
}
