package unnamed

/**
 * Samples the strip background for a point on the whole sheet: the header is skipped and each row
 * of strips, [rowStep] apart, reads the same background.
 */
class RowPixelSampler(
    val headerHeight: Float,
    val stripInset: Float,
    val sampler: (Float, Float) -> Int,
    val rowStep: Float,
) : (Float, Float) -> Int {
    override fun invoke(x: Float, y: Float): Int {
        val inRow = ((y - headerHeight) % rowStep + rowStep) % rowStep
        return sampler(x, inRow)
    }
}
