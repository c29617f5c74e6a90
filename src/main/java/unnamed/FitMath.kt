package unnamed

/** Extents for animating a grid image between filling its cell and fitting inside it. */
object FitMath {
    /** The image's extent when it fits the cell of [width] less [count] margins of [inset]. */
    fun fitExtent(count: Float, inset: Float, width: Int, ratio: Float): Float = (width - count * inset) * ratio
}
