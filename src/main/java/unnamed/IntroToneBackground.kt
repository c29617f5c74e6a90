/*
 * Builds a layered, colour-filtered backdrop from a palette. The palette is sorted by linear
 * luminance, blended toward black or white and cycled to six tones. Four full-size boxes are
 * stacked in order: a diagonal gradient, soft radial discs placed by layerSpecs, a black scrim
 * that darkens downward and grows stronger with average tone luminance, and a faint surface wash.
 * The whole stack is drawn through one colour matrix. Tones, intensity and the matrix are
 * remembered, so they are recomputed only when their keys change.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.pow

/**
 * Each spec's radius scales maxDimension, x and y are fractions of width and height, alpha scales
 * the falloff weights, and colorIndex picks a tone modulo the tone count; discs are drawn in list
 * order, so later ones paint over earlier ones.
 */
val layerSpecs = listOf(
    ToneSpec(0.85f, 0.62f, 0.18f, 0.22f, 0),
    ToneSpec(0.78f, 0.54f, 0.84f, 0.16f, 1),
    ToneSpec(0.72f, 0.48f, 0.78f, 0.72f, 2),
    ToneSpec(0.64f, 0.44f, 0.20f, 0.78f, 3),
    ToneSpec(0.58f, 0.50f, 0.52f, 0.46f, 4)
)

@Composable
internal fun IntroToneBackgroundLayers(
    colors: List<Color>,
    modifier: Modifier
) {
    val colorScheme = MaterialTheme.colorScheme
    // The 0.5 luminance threshold decides whether tones are blended toward black (dark theme) or
    // white.
    val isDark = colorScheme.background.luminance() < 0.5f
    val tones = remember(colors, isDark) { colors.toneColors(isDark) }
    val intensity = remember(tones) { tones.averageLuminance() }
    // No keys: the matrix is a constant, so one instance serves every recomposition.
    val colorMatrix = remember { ColorMatrix(toneColorMatrix()) }
    Box(
        modifier = modifier
            .fillMaxSize()
            .drawWithContent {
                // Render the layers through the tone color matrix
                val paint = Paint().apply { colorFilter = ColorFilter.colorMatrix(colorMatrix) }
                // saveLayer with the filtered paint sends all child drawing into an offscreen
                // layer, and restore composites it through the colour matrix; drawing the content
                // outside this pair would leave it unfiltered.
                drawIntoCanvas { canvas ->
                    canvas.saveLayer(size.toRect(), paint)
                    drawContent()
                    canvas.restore()
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Indexing tones[0..2] is always valid because toneColors returns at least six colours;
        // Offset.Zero to Offset.Infinite runs the gradient from the top-left to the bottom-right
        // corner.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            tones[0],
                            tones[1],
                            tones[2]
                        ),
                        start = Offset.Zero,
                        end = Offset.Infinite
                    )
                )
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .drawBehind {
                    // A zero-sized box has nothing to draw.
                    if (size.minDimension <= 0f) return@drawBehind
                    for (spec in layerSpecs) {
                        val tone = tones[spec.colorIndex % tones.size]
                        val radius = size.maxDimension * spec.radius
                        val center = Offset(size.width * spec.x, size.height * spec.y)
                        // With core radius/2 and sigma radius/4, the stop extent is exactly
                        // radius, giving positions 0, 0.25, 0.5, 0.75, 0.875 and 1 after the
                        // duplicate 0 is dropped.
                        val stops = gaussianFalloffStops(radius * 0.5f, radius * 0.25f)
                            .map { (position, weight) -> position to tone.copy(alpha = spec.alpha * weight) }
                            .toTypedArray()
                        drawCircle(
                            brush = Brush.radialGradient(*stops, center = center, radius = radius),
                            radius = radius,
                            center = center
                        )
                    }
                }
        )
        // Intensity lies in 0.24..0.58, so the scrim's bottom alpha never exceeds 0.58 and its top
        // alpha is 22% of that.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colorStops = arrayOf(
                            0.0f to Color.Black.copy(alpha = intensity * 0.22f),
                            0.32f to Color.Black.copy(alpha = intensity * 0.55f),
                            0.72f to Color.Black.copy(alpha = intensity * 0.92f),
                            1.0f to Color.Black.copy(alpha = intensity)
                        )
                    )
                )
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorScheme.surface.copy(alpha = 0.10f))
        )
    }
}

// Gradient stops (position, alpha) for a disc of the given radius whose edge fades out with a Gaussian profile
fun gaussianFalloffStops(radius: Float, sigma: Float): ArrayList<Pair<Float, Float>> {
    // Stops run from the centre out to radius + 2σ; their positions are normalised by that extent.
    val twoSigma = 2.0f * sigma
    val extent = radius + twoSigma
    val scaledSigma = sigma * 1.41421356
    // The tail weight at offset 0 equals this value, so dividing by it makes the centre alpha
    // exactly centerFade.
    val normalizer = (erf(radius / scaledSigma) + 1.0) * 0.5
    // The denominator is 2σ². With radius = 2σ, centerFade = 1 − e⁻² ≈ 0.86 and the alpha at the
    // core edge is about 0.44.
    val centerFade = 1.0 - exp(-(radius * radius) / (twoSigma * sigma))
    val offsets = listOf(
        0.0f,
        radius - twoSigma,
        radius - sigma,
        radius,
        radius + sigma,
        sigma * 1.5f + radius,
        extent
    )
    val stops = ArrayList<Pair<Float, Float>>()
    offsets.forEachIndexed { index, offset ->
        val position = (offset / extent).coerceIn(0.0f, 1.0f)
        // When radius ≤ 2σ, the second offset clamps to the same position as the first, and the
        // repeated stop is skipped.
        if (stops.lastOrNull()?.first != position) {
            // The final stop is forced to zero so the disc ends fully transparent at its edge.
            val alpha = if (index == offsets.lastIndex) {
                0.0f
            } else {
                ((1.0 - erf((offset - radius) / scaledSigma)) * 0.5 / normalizer * centerFade)
                    .toFloat()
                    .coerceIn(0.0f, 1.0f)
            }
            stops.add(position to alpha)
        }
    }
    return stops
}

// Channel-mixing matrix combined with a slight contrast boost
fun toneColorMatrix(): FloatArray {
    // Each colour row sums to 1, so neutral greys pass through the mix unchanged.
    val mix = floatArrayOf(
        1.141732f, -0.12873596f, -0.0129959965f, 0.0f, 0.0f,
        -0.03826799f, 1.051264f, -0.0129959965f, 0.0f, 0.0f,
        -0.03826799f, -0.12873596f, 1.167004f, 0.0f, 0.0f,
        0.0f, 0.0f, 0.0f, 1.0f, 0.0f
    )
    // The offsets are on the 0..255 channel scale: 1.02·x − 2.55 leaves x = 127.5 unchanged and
    // stretches values away from it.
    val contrast = floatArrayOf(
        1.02f, 0.0f, 0.0f, 0.0f, -2.5499976f,
        0.0f, 1.02f, 0.0f, 0.0f, -2.5499976f,
        0.0f, 0.0f, 1.02f, 0.0f, -2.5499976f,
        0.0f, 0.0f, 0.0f, 1.0f, 0.0f
    )
    val result = FloatArray(20)
    // Composes the two affine 4×5 matrices so that contrast is applied first and the mix second;
    // the mix's own offset is added once in column 4.
    for (row in 0 until 4) {
        for (col in 0 until 5) {
            var sum = 0.0f
            for (k in 0 until 4) {
                sum += mix[row * 5 + k] * contrast[k * 5 + col]
            }
            if (col == 4) {
                sum += mix[row * 5 + 4]
            }
            result[row * 5 + col] = sum
        }
    }
    return result
}

fun List<Color>.toneColors(isDark: Boolean): List<Color> {
    val fallback = listOf(
        Color(0xFF1F1F1F),
        Color(0xFF1A1A1A),
        Color(0xFF141414),
        Color(0xFF242424),
        Color(0xFF292929),
        Color(0xFF171717)
    )
    // An ascending sort means take(6) keeps the six darkest palette colours.
    val base = if (isNotEmpty()) sortedBy { it.relativeLuminance() } else fallback
    val blendTarget = if (isDark) Color.Black else Color.White
    val blendAmount = if (isDark) 0.1f else 0.18f
    val blended = base.take(6).map {
        Color(ArgbBlend.evaluate(blendAmount, it.toArgb(), blendTarget.toArgb()))
    }
    val result = blended.toMutableList()
    // Repeat the palette until six tones are available
    while (result.size < 6) {
        // Cycles the blended colours in order, so two inputs A, B become A, B, A, B, A, B.
        result.add(blended[result.size % blended.size.coerceAtLeast(1)])
    }
    return result
}

// Abramowitz–Stegun approximation of the error function
fun erf(x: Double): Double {
    // erf is odd: the approximation is computed for |x| and the sign restored, and at x = 0 the
    // coefficients sum to 1, giving erf(0) ≈ 0.
    val sign = if (x < 0.0) -1.0 else 1.0
    val absX = abs(x)
    val t = 1.0 / (0.3275911 * absX + 1.0)
    return (1.0 - exp(-absX * absX) * (((((1.061405429 * t + -1.453152027) * t + 1.421413741) * t
            + -0.284496736) * t + 0.254829592) * t)) * sign
}

fun Color.relativeLuminance(): Float {
    val r = srgbToLinear(red)
    val g = srgbToLinear(green)
    // The alpha channel is ignored; white gives 1.0 and black gives 0.
    return srgbToLinear(blue) * 0.0722f + (g * 0.7152f + r * 0.2126f)
}

fun srgbToLinear(channel: Float): Float {
    // Below the threshold the curve is linear; above it, for example 0.5 maps to about 0.214.
    if (channel <= 0.04045f) {
        return channel / 12.92f
    }
    return ((channel + 0.055f) / 1.055f).toDouble().pow(2.4).toFloat()
}

fun List<Color>.averageLuminance(): Float {
    val luminances = map { it.relativeLuminance() }
    val average = if (luminances.isEmpty()) 0.0f else luminances.average().toFloat()
    // Maps an average in 0..1 onto 0.24..0.58, for example 0.5 gives 0.41; an empty list gives
    // 0.24.
    return (average * 0.34f + 0.24f).coerceIn(0.2f, 0.72f)
}

/** The tone a palette colour is sorted by: its luminance (Java callers pass the boxed Color). */
fun toneOf(color: Any?): Float = (color as androidx.compose.ui.graphics.Color).luminance()
