package unnamed

/** Failure helpers that R8 moved out of line. */
object ThrowHelpers {
    @JvmStatic
    fun throwIllegalArgument(message: String): Nothing = throw IllegalArgumentException(message)
}
