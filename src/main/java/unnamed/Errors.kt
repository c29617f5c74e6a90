package unnamed

/** Failure helpers that R8 moved out of line. */
object Errors {
    @JvmStatic
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic
    fun illegalState(value: Any?, prefix: String): Nothing = throw IllegalStateException(prefix + value)

    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalArgumentException(message)

    /** Fails with the four parts joined and closed by the character [last]. */
    @JvmStatic
    fun failJoined(a: String, b: String, c: String, d: String, last: Int): Nothing =
        throw IllegalArgumentException(a + b + c + d + last.toChar())

    @JvmStatic
    fun unreachable(): Nothing = throw IllegalStateException()
}
