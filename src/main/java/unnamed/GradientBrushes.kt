/*
 * Turns a gradient spec into a Compose brush. Only EasedGradient is handled; any other spec calls
 * Failures.noWhenBranchMatched and, if that returns, yields null.
 */
package unnamed

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object GradientBrushes {
    @JvmStatic
    fun createGradientBrush(gradientType: GradientSpec): Brush? {
        return when (gradientType) {
            is EasedGradient -> easedGradientBrush(gradientType)
            else -> {
                Failures.noWhenBranchMatched()
                null
            }
        }
    }

    private fun easedGradientBrush(gradient: EasedGradient): Brush {
        // 20 magenta stops whose alpha follows the eased intensity curve
        val colors = List(20) { index ->
            val progress = index * 1.0f / 19.0f
            // progress steps evenly from 0 at index 0 to 1 at index 19, so index 10 gives about
            // 0.526. Easing reshapes that value before alpha is lerped between the start and end
            // intensity.
            val easedProgress = gradient.easing.transform(progress)
            val alpha = androidx.compose.ui.util.lerp(gradient.startIntensity, gradient.endIntensity, easedProgress)
            Color.Magenta.copy(alpha = alpha)
        }
        return Brush.linearGradient(
            colors,
            gradient.start,
            gradient.end
        )
    }
}
