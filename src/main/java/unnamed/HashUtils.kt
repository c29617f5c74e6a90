package unnamed

/** Small hashing and text helpers shared by generated equals, hashCode and toString code. */
object HashUtils {
    /** A thumbnail size value such as "c850_u580". */
    @JvmStatic
    fun shapeTag(width: Int, height: Int, prefix: String, separator: String): String = prefix + width + separator + height

    @JvmStatic
    fun combineFloat(value: Float, acc: Int, multiplier: Int): Int = (acc + value.hashCode()) * multiplier

    @JvmStatic
    fun combine(value: Float, acc: Int, multiplier: Int): Int = (acc + value.hashCode()) * multiplier

    @JvmStatic
    fun mix(acc: Int, multiplier: Int, key: Any?): Int = (acc + (key?.hashCode() ?: 0)) * multiplier

    @JvmStatic
    fun concat(prefix: String, first: String?, separator: String, second: String?, suffix: String): String =
        prefix + first + separator + second + suffix
}
