/*
 * Reduces bitmaps to colours with channels as doubles in 0..1. dominantColor averages a thin
 * bottom strip, weighting rows more heavily toward the bottom edge. palette averages a downscaled
 * copy through extractSamples and clusterDominant, then derives HSV variations through rgbToHsv
 * and hsvToRgb. Both paths skip pixels with alpha below 0.5.
 */
package unnamed

import android.graphics.Bitmap
import androidx.compose.ui.graphics.Color

/**
 * Colour sampling helpers for bitmaps.
 */
object PaletteExtractor {

    val DEFAULT_CONFIG = ColorExtractor(64, 0.75f, true, 0)

    /**
     * Weighted average colour of the bottom strip of the image, or a dark fallback.
     */
    fun dominantColor(bitmap: Bitmap): Color {
        // Returned for empty bitmaps, for strips with no pixel of alpha at least 0.5, and for zero
        // total weight.
        val fallback = Color(0xFF141414)
        val width = bitmap.width
        val height = bitmap.height
        if (width <= 0 || height <= 0) return fallback

        // Sample only the bottom strip of the image
        val stripHeight = maxOf(1, (height * 0.035f).toInt())
        // The strip is 3.5% of the height and at least one row, so a 1000 px tall image gives 35
        // rows starting at y = 965.
        val bottomSlice = Bitmap.createBitmap(bitmap, 0, height - stripHeight, width, stripHeight)
        
        // Downscale so the longest side is about 48 px
        val maxDim = 48
        // Scale uses the strip's longer side, so a 1000x35 strip gets 0.048 and becomes 48x2 (35 *
        // 0.048 = 1.68 rounds to 2). Short strips are scaled up instead.
        val scale = maxDim.toFloat() / maxOf(bottomSlice.width, bottomSlice.height)
        val targetW = maxOf(2, Math.rint((bottomSlice.width * scale).toDouble()).toInt())
        val targetH = maxOf(2, Math.rint((bottomSlice.height * scale).toDouble()).toInt())
        
        val resized = Bitmap.createScaledBitmap(bottomSlice, targetW, targetH, true)
        val pixels = IntArray(targetW * targetH)
        resized.getPixels(pixels, 0, targetW, 0, 0, targetW, targetH)

        var sumR = 0.0
        var sumG = 0.0
        var sumB = 0.0
        var totalWeight = 0.0
        
        if (targetW <= 0 || targetH <= 0 || pixels.isEmpty()) return fallback
        
        // Divisor for the row position, at least 1
        val bottomY = maxOf(1, targetH - 1)

        for (index in pixels.indices) {
            val px = pixels[index]
            val alpha = ((px ushr 24) and 0xff) / 255.0
            if (alpha < 0.5) continue

            val r = ((px ushr 16) and 0xff) / 255.0
            val g = ((px ushr 8) and 0xff) / 255.0
            val b = (px and 0xff) / 255.0
            
            // Row index from the flat index. With targetH = 2, bottomY is 1, so row 0 gets weight
            // 0.1 * alpha and row 1 gets the full alpha.
            val y = index / targetW
            
            // Relative position within the bottom strip (closer to 1.0 is the very bottom)
            val bottomRatio = y.toDouble() / bottomY
            
            // Weight closer to the bottom edge and full alpha pixels
            val pixelWeight = (0.1 + 0.9 * bottomRatio * bottomRatio) * alpha

            // Alpha multiplies the colour again here, but totalWeight holds only pixelWeight, so
            // partly transparent pixels pull the result darker; at alpha 1 this is a plain
            // weighted mean.
            sumR += r * pixelWeight * alpha
            sumG += g * pixelWeight * alpha
            sumB += b * pixelWeight * alpha
            totalWeight += pixelWeight
        }

        if (totalWeight <= 0.0) return fallback
        return Color(
            red = (sumR / totalWeight).toFloat(),
            green = (sumG / totalWeight).toFloat(),
            blue = (sumB / totalWeight).toFloat(),
        )
    }

    /**
     * Average colour of the image followed by HSV variations of it, between 2 and 4 entries.
     */
    fun palette(bitmap: Bitmap, limit: Int): List<ColorSample> {
        val samples = extractSamples(bitmap, size = 48)
        // An image under 2 px on a side, or one with no pixel of alpha at least 0.5, yields
        // mid-grey as the only entry, whatever the limit.
        val dominant = clusterDominant(samples) ?: return listOf(ColorSample(0.5, 0.5, 0.5, 1.0))
        
        val (hue, sat, value) = rgbToHsv(dominant.r, dominant.g, dominant.b)
        // Four entries are built: the dominant colour plus three that keep its hue and scale
        // saturation and value by 1.05/1.05, 0.75/0.85 and 0.55/1.15, clamped to 0..1.
        val colors = mutableListOf(dominant)

        // Generate variations
        colors.add(hsvToRgb(hue, (sat * 1.05).coerceIn(0.0, 1.0), (value * 1.05).coerceIn(0.0, 1.0)).let { (r, g, b) ->
            ColorSample(r, g, b, 1.0)
        })
        colors.add(hsvToRgb(hue, (sat * 0.75).coerceIn(0.0, 1.0), (value * 0.85).coerceIn(0.0, 1.0)).let { (r, g, b) ->
            ColorSample(r, g, b, 1.0)
        })
        colors.add(hsvToRgb(hue, (sat * 0.55).coerceIn(0.0, 1.0), (value * 1.15).coerceIn(0.0, 1.0)).let { (r, g, b) ->
            ColorSample(r, g, b, 1.0)
        })

        // Clamps the count to 2..4, so limit 1 still returns two colours and limit 10 returns
        // four.
        return colors.take(maxOf(2, minOf(limit, colors.size)))
    }

    fun extractSamples(bitmap: Bitmap, size: Int): List<ColorSample> {
        val width = bitmap.width
        val height = bitmap.height
        if (width < 2 || height < 2) return emptyList()

        // Sizes are truncated with a floor of 2, so a 1000x500 bitmap at size 48 becomes 48x24.
        val scale = size.toDouble() / maxOf(width, height)
        val targetW = maxOf(2, (width * scale).toInt())
        val targetH = maxOf(2, (height * scale).toInt())

        val resized = Bitmap.createScaledBitmap(bitmap, targetW, targetH, true)
        val pixels = IntArray(targetW * targetH)
        resized.getPixels(pixels, 0, targetW, 0, 0, targetW, targetH)

        // createScaledBitmap returns the source itself when the size already matches, so only a
        // real copy is recycled and the caller's bitmap stays usable.
        if (resized != bitmap) resized.recycle()

        val result = ArrayList<ColorSample>(pixels.size)
        for (px in pixels) {
            // Masking with 0xFF gives the same byte whether the shift is shr or ushr.
            val alpha = ((px shr 24) and 0xFF) / 255.0
            if (alpha < 0.5) continue
            // Alpha, here between 0.5 and 1, becomes the sample's weight in clusterDominant.
            result.add(ColorSample(
                r = ((px shr 16) and 0xFF) / 255.0,
                g = ((px shr 8) and 0xFF) / 255.0,
                b = (px and 0xFF) / 255.0,
                weight = alpha
            ))
        }
        return result
    }

    private fun clusterDominant(samples: List<ColorSample>): ColorSample? {
        if (samples.isEmpty()) return null
        
        // Simple weighted average of the samples
        var sumR = 0.0
        var sumG = 0.0
        var sumB = 0.0
        var totalWeight = 0.0

        for (sample in samples) {
            sumR += sample.r * sample.weight
            sumG += sample.g * sample.weight
            sumB += sample.b * sample.weight
            totalWeight += sample.weight
        }

        if (totalWeight <= 0.0) return null
        return ColorSample(
            r = sumR / totalWeight,
            g = sumG / totalWeight,
            b = sumB / totalWeight,
            weight = 1.0
        )
    }

    /**
     * Hue is returned as a fraction of a turn in [0, 1), and greys with delta at most 1e-5 get hue
     * 0. For pure green (0, 1, 0), max is g, h = 0 + 2, so hue = 2/6 ≈ 0.333 and sat and value are
     * both 1.
     */
    fun rgbToHsv(r: Double, g: Double, b: Double): Triple<Double, Double, Double> {
        val max = maxOf(r, g, b)
        val min = minOf(r, g, b)
        val delta = max - min

        var hue = when {
            delta > 0.00001 -> {
                val h = when (max) {
                    // The red sector can go negative and is wrapped after dividing by 6. For (1,
                    // 0, 0.5), h = -0.5, giving -0.083 and then 0.917.
                    r -> (((g - b) / delta % 6.0))
                    g -> (((b - r) / delta + 2.0))
                    else -> (((r - g) / delta + 4.0))
                }
                val h360 = h / 6.0
                if (h360 < 0.0) h360 + 1.0 else h360
            }
            else -> 0.0
        }
        val sat = if (max > 0.00001) delta / max else 0.0
        val value = max
        return Triple(hue, sat, value)
    }

    fun hsvToRgb(h: Double, s: Double, v: Double): Triple<Double, Double, Double> {
        // Hue is a fraction of a turn wrapped with floor, so 1.25 and -0.75 both land at sector
        // 1.5.
        val hue = (h - kotlin.math.floor(h)) * 6.0
        val chroma = v * s
        val x = chroma * (1.0 - kotlin.math.abs((hue % 2.0) - 1.0))
        val matchV = v - chroma

        val (r, g, b) = when {
            hue < 1.0 -> Triple(chroma, x, 0.0)
            hue < 2.0 -> Triple(x, chroma, 0.0)
            hue < 3.0 -> Triple(0.0, chroma, x)
            hue < 4.0 -> Triple(0.0, x, chroma)
            hue < 5.0 -> Triple(x, 0.0, chroma)
            else -> Triple(chroma, 0.0, x)
        }
        // matchV lifts every channel so the largest equals v and the smallest equals v - chroma.
        return Triple(r + matchV, g + matchV, b + matchV)
    }

    /**
     * Squared RGB distance between two colour samples
     */
    fun distanceSquared(a: ColorSample, b: ColorSample): Double {
        val dr = a.r - b.r
        val dg = a.g - b.g
        val db = a.b - b.b
        return dr * dr + dg * dg + db * db
    }
}
