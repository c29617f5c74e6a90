package unnamed

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.Color
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * The palette extraction of [PaletteExtractor]: weighted k-means over sampled pixels, run by
 * [SwitchingSuspendLambda] case 8, with results kept in [PaletteExtractor.DEFAULT_CONFIG] by key.
 */
val PaletteExtractor.cache: ColorExtractor get() = DEFAULT_CONFIG

fun PaletteExtractor.samplePixels(bitmap: Bitmap, size: Int): List<WeightedColor> = extractSamples(bitmap, size)

fun PaletteExtractor.fallbackPalette(bitmap: Bitmap, limit: Int): List<WeightedColor> = palette(bitmap, limit)

/** Hue in degrees (0..360), saturation and lightness in 0..1. */
fun PaletteExtractor.rgbToHsl(r: Double, g: Double, b: Double): Triple<Double, Double, Double> {
    val max = maxOf(r, g, b)
    val min = minOf(r, g, b)
    val lightness = (max + min) / 2
    val delta = max - min
    if (delta == 0.0) return Triple(0.0, 0.0, lightness)
    val saturation = delta / (1 - Math.abs(2 * lightness - 1))
    val hue = when (max) {
        r -> 60 * (((g - b) / delta).mod(6.0))
        g -> 60 * ((b - r) / delta + 2)
        else -> 60 * ((r - g) / delta + 4)
    }
    return Triple(hue, saturation.coerceIn(0.0, 1.0), lightness)
}

fun PaletteExtractor.hslToRgb(h: Double, s: Double, l: Double): Triple<Double, Double, Double> {
    val chroma = (1 - Math.abs(2 * l - 1)) * s
    val x = chroma * (1 - Math.abs((h / 60).mod(2.0) - 1))
    val m = l - chroma / 2
    val (r, g, b) = when {
        h < 60 -> Triple(chroma, x, 0.0)
        h < 120 -> Triple(x, chroma, 0.0)
        h < 180 -> Triple(0.0, chroma, x)
        h < 240 -> Triple(0.0, x, chroma)
        h < 300 -> Triple(x, 0.0, chroma)
        else -> Triple(chroma, 0.0, x)
    }
    return Triple(r + m, g + m, b + m)
}

/** Up to six palette colours of [bitmap], cached under [key]; none for a missing bitmap. */
@Suppress("UNCHECKED_CAST")
suspend fun PaletteExtractor.extract(key: String, bitmap: Bitmap?): List<Color> {
    if (bitmap == null) return emptyList()
    return suspendCoroutineUninterceptedOrReturn<Any?> { cont -> SwitchingSuspendLambda(key, bitmap, null, 8).invoke(null, cont) } as List<Color>
}

/** [extract] with [cacheKey]; [config] is the cache the result goes into, which is always [cache]. */
suspend fun PaletteExtractor.extractPaletteColors(bitmap: Bitmap?, cacheKey: String, config: ColorExtractor): List<Color?> =
    extract(cacheKey, bitmap)

/** [drawableToBitmap] in the extension form its callers use. */
fun Drawable.drawableToBitmap(): Bitmap? = drawableToBitmap(this)
