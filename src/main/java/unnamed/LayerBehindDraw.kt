/*
 * Kind 0 paints one blurred radial gradient circle per entry in layerSpecs onto a DrawScope,
 * tinted from colors. Kind 1 passes colors and a Placeable.PlacementScope to PagerMeasureKt.e, and
 * any other kind passes colors and the argument to the sequence helper. The invoke argument is
 * cast to the type each kind expects.
 */
package unnamed

import androidx.compose.foundation.pager.PagerMeasureKt
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.sequences.`SequencesKt___SequencesKt$minus$4`

/**
 * Draws soft radial gradient layers tinted with the given colors (kind 0);
 * the other kinds forward the list to library helpers.
 */
class LayerBehindDraw(
    private val colors: List<Any?>,
    private val kind: Byte // 0 = draw gradient layers, 1 = pager placement, else = sequence helper
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? = when (kind) {
        0.toByte() -> drawLayers(p1 as DrawScope)
        1.toByte() -> PagerMeasureKt.e(colors, p1 as Placeable.PlacementScope)
        else -> `SequencesKt___SequencesKt$minus$4`.a(colors, p1)
    }

    private fun drawLayers(scope: DrawScope) {
        val w = scope.size.width
        val h = scope.size.height
        val maxDim = max(w, h)
        // The 90.dp blur width is converted with the scope's density, so at density 3 it is 270
        // px.
        val blurPx = with(scope) { 90.dp.toPx() }
        for (spec in layerSpecs) {
            // If the spec's color index is out of range or holds null, the color at index 1 is
            // used instead. If that is missing too, the layer is skipped.
            val c = colors.getOrNull(spec.colorIndex) as Color? ?: colors.getOrNull(1) as Color? ?: continue
            val cx = w * spec.centerX
            val cy = h * spec.centerY
            // The radius is half the larger side times the spec's scale. On a 400×300 scope with
            // scale 1.2 this gives 400 × 1.2 / 2 = 240.
            val radius = maxDim * spec.scale / 2f
            // The color's own alpha, the spec opacity and 0.95 are multiplied together, so alpha
            // 1.0 with opacity 0.5 gives 0.475.
            val alpha = c.alpha * spec.opacity * 0.95f
            // 软边渐变：多段 alpha 过渡。
            val stops: Array<Pair<Float, Color>> = buildStops(radius, blurPx)
                .map { (stop, k) -> stop to c.copy(alpha = k * alpha) }
                .toTypedArray()
            // The brush radius matches the circle radius below, so the last stop lands exactly on
            // the circle's edge. The fade reaches two blur widths beyond the nominal radius.
            val brush = Brush.radialGradient(
                *stops,
                center = Offset(cx, cy),
                radius = blurPx * 2f + radius,
            )
            scope.drawCircle(
                brush = brush,
                radius = blurPx * 2f + radius,
                center = Offset(cx, cy),
            )
        }
    }
}
