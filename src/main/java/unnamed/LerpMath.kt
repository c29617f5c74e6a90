package unnamed

/** Linear blending. */
object LerpMath {
    /** [from] moved toward [to] by [fraction]; [base] is added back after scaling the span from [origin]. */
    @JvmStatic
    fun blend(to: Float, origin: Float, fraction: Float, base: Float): Float = base + (to - origin) * fraction
}
