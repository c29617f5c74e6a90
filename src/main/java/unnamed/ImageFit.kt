package unnamed

/**
 * Geometry of a bitmap fitted to a width: its fitted size, the top offset in the view and the
 * zoomed height.
 */
data class ImageFit(
    val drawWidthFit: Float,
    val drawHeightFit: Float,
    val drawYOffset: Float,
    val effectiveScale: Float,
)
