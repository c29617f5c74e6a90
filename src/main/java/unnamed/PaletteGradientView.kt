/*
 * Paints a full-view backdrop from paletteColors, all inside one offscreen layer that is
 * composited through filterPaint's color matrix. It draws a diagonal linear gradient over the
 * first three toned colors, then one radial glow per layer spec, a vertical black shade scaled by
 * average luminance, and finally a faint tint. Assigning a new value to either property
 * invalidates the view; equal values are ignored.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.view.View
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import kotlin.math.max

class PaletteGradientView @JvmOverloads constructor(
    context: Context,
) : View(context) {
    var paletteColors: List<Color> = emptyList()
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    var dark: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    private val blobPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radialPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shadePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tintPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val filterPaint = Paint().apply {
        colorFilter = ColorMatrixColorFilter(ColorMatrix(multiplyMatrix()))
    }

    override fun onDraw(canvas: Canvas) {
        val width = width.toFloat()
        val height = height.toFloat()
        // A zero-sized view draws nothing, so no gradient is built with zero extent.
        if (width <= 0f || height <= 0f) return
        val colors = toneColors(paletteColors, dark)
        val luminance = averageLuminance(colors)
        // The returned save count is passed to restoreToCount at the end, which composites
        // everything drawn here through filterPaint's color filter.
        val layerCount = canvas.saveLayer(0f, 0f, width, height, filterPaint)
        // Indexes 0 to 2 are read, so the toned list must hold at least three colors or the index
        // access throws.
        val base = LinearGradient(
            0f,
            0f,
            width,
            height,
            intArrayOf(colors[0].toArgb(), colors[1].toArgb(), colors[2].toArgb()),
            null,
            Shader.TileMode.CLAMP,
        )
        blobPaint.shader = base
        canvas.drawRect(0f, 0f, width, height, blobPaint)
        val diameter = max(width, height)
        // 90 dp in pixels; for example, density 2 gives 180 px.
        val blur = 90f * resources.displayMetrics.density
        layerSpecs.forEach { spec ->
            val color = colors.getOrNull(spec.index) ?: colors.getOrNull(1) ?: return@forEach
            val colorInt = color.toArgb()
            // Half the scaled diameter plus twice the blur; for example, a 1080x1920 view with
            // spec.radius 0.5 at density 2 gives 1920*0.5/2 + 360 = 840.
            val radius = diameter * spec.radius / 2f + blur * 2f
            val superEllipseStops = 0.95f
            val alpha = spec.strength * superEllipseStops
            val stops = buildStops(diameter * spec.radius / 2f, blur)
            val gradient = RadialGradient(
                width * spec.xFactor,
                height * spec.yFactor,
                radius,
                stops.map { (_, fraction) -> colorInt.withAlpha(alpha * fraction) }.toIntArray(),
                stops.map { (position, _) -> position }.toFloatArray(),
                Shader.TileMode.CLAMP,
            )
            radialPaint.shader = gradient
            canvas.drawCircle(width * spec.xFactor, height * spec.yFactor, radius, radialPaint)
        }
        // Darkening grows toward the bottom; for example, luminance 0.5 gives alpha 0.11 at the
        // top and 0.5 at the bottom.
        val verticalShade = LinearGradient(
            0f,
            0f,
            0f,
            height,
            intArrayOf(
                Color.Black.toArgb().withAlpha(0.22f * luminance),
                Color.Black.toArgb().withAlpha(0.55f * luminance),
                Color.Black.toArgb().withAlpha(0.92f * luminance),
                Color.Black.toArgb().withAlpha(1f * luminance),
            ),
            floatArrayOf(0f, 0.32f, 0.72f, 1f),
            Shader.TileMode.CLAMP,
        )
        shadePaint.shader = verticalShade
        canvas.drawRect(0f, 0f, width, height, shadePaint)
        // The tint is drawn at 10% alpha over the whole view.
        val tint = if (dark) ColorDeepGreen else ColorWhite
        tintPaint.color = tint.toArgb().withAlpha(0.1f)
        canvas.drawRect(0f, 0f, width, height, tintPaint)
        canvas.restoreToCount(layerCount)
    }
}
