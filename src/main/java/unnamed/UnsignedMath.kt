package unnamed

object UnsignedMath {
    /** The product of two values read as unsigned 64-bit numbers. */
    @JvmStatic
    fun multiply(a: Long, b: Long): Long = (a.toULong() * b.toULong()).toLong()

    @JvmStatic
    fun multiply(a: Int, b: Long): Long = multiply(a.toLong(), b)
}
