package unnamed

import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified

/**
 * One tint layer of a haze effect: a colour or a brush drawn with [blendMode].
 */
data class LayerItem(
    val color: Color,
    val blendMode: BlendMode = BlendMode.SrcOver,
    val brush: Brush? = null,
) {
    /** For Java callers, which hold the colour as its packed value. */
    constructor(color: Long) : this(Color(color.toULong()))

    /** A layer draws something only with a specified colour or a brush. */
    fun isVisible(): Boolean = color.isSpecified || brush != null

    companion object {
        @JvmField
        val Unspecified: LayerItem = LayerItem(Color.Unspecified)

        @JvmField
        val Default: LayerItem = Unspecified
    }
}
