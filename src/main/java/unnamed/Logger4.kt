package unnamed

/** Failure helpers that R8 moved out of line. */
object Logger4 {
    @JvmStatic
    fun d(message: String): Nothing = throw NoSuchElementException(message)

    @JvmStatic
    fun fail(): Nothing = throw IllegalArgumentException()

    @JvmStatic
    fun unexpected(): Nothing = throw UnsupportedOperationException()
}
