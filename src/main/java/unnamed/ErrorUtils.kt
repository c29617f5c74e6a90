package unnamed

/** Failure helpers that R8 moved out of line. */
object ErrorUtils {
    @JvmStatic
    fun logError(): Nothing = throw NoWhenBranchMatchedException()

    @JvmStatic
    fun throwForType(type: Class<*>, prefix: String, suffix: String): Nothing =
        throw IllegalArgumentException(prefix + type + suffix)
}
