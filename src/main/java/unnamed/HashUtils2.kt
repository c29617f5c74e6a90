package unnamed

/** Small string and layout arithmetic helpers. */
object HashUtils2 {
    /** [text] followed by [suffix]. */
    @JvmStatic
    fun j(text: String, suffix: String): String = text + suffix

    /** Appends every part to [builder] and returns the whole text. */
    @JvmStatic
    fun appendAll(builder: StringBuilder, vararg parts: String?): String {
        for (part in parts) builder.append(part)
        return builder.toString()
    }

    /** A builder holding [prefix], [value] and [suffix]. */
    @JvmStatic
    fun startBuilder(prefix: String, value: Long, suffix: String): StringBuilder =
        StringBuilder(prefix).append(value).append(suffix)

    /** Scaled position of slot [index] in a row or column that starts at [origin] and advances by [step]. */
    @JvmStatic
    fun gridPosition(index: Int, step: Float, origin: Float, scale: Float): Float = (origin + index * step) * scale

    /** The image's extent when it fills the cell of [width] plus [count] margins of [inset]. */
    @JvmStatic
    fun fillExtent(count: Float, inset: Float, width: Int, ratio: Float): Float = (width + count * inset) * ratio
}
