package unnamed

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Sizes for sampling a large image at low resolution. */
object SamplingMath {
    /**
     * The size to scale a [width] by [height] image to so that its long side is at most [maxEdge]
     * and not above what a [targetWidth] by [targetHeight] drawing needs; never enlarged.
     */
    fun sampleSize(width: Int, height: Int, maxEdge: Int, targetWidth: Int, targetHeight: Int): Pair<Int, Int> {
        val limit = min(maxEdge, max(targetWidth, targetHeight)).coerceAtLeast(1)
        val scale = min(1.0, limit.toDouble() / max(1, max(width, height)))
        return max(1, (width * scale).roundToInt()) to max(1, (height * scale).roundToInt())
    }
}
