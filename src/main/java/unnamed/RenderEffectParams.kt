/*
 * Groups the inputs of a blur render effect into one immutable value. Because it is a data class,
 * instances with equal fields compare equal, so it can be compared or used as a key.
 */
package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.unit.Dp

data class RenderEffectParams(
    val blurRadius: Dp,
    val noiseFactor: Float,
    val scale: Float,
    val contentSize: Size,
    val contentOffset: Offset,
    val tints: List<Color>,
    val tintAlphaModulate: Float,
    val mask: Brush?,
    val progressive: GradientSpec?,
    val blurTileMode: TileMode
)
