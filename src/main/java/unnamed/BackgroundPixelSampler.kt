package unnamed

/**
 * The colour of a strip background at a point given in strip units, read from a downsampled copy of
 * its pixels. Strip units span [targetWidth] by [targetHeight]; the background is [sourceWidth] by
 * [sourceHeight] and its copy [scaledWidth] by [scaledHeight] ([scaleX], [scaleY] of the source).
 */
class BackgroundPixelSampler(
    val sourceWidth: Int,
    val targetWidth: Int,
    val sourceHeight: Int,
    val targetHeight: Int,
    val pixels: IntArray,
    val scaledWidth: Int,
    val scaledHeight: Int,
    val scaleX: Float,
    val scaleY: Float,
) : (Float, Float) -> Int {
    override fun invoke(x: Float, y: Float): Int {
        val sx = (x * sourceWidth / targetWidth * scaleX).toInt().coerceIn(0, scaledWidth - 1)
        val sy = (y * sourceHeight / targetHeight * scaleY).toInt().coerceIn(0, scaledHeight - 1)
        return pixels[sy * scaledWidth + sx]
    }
}
