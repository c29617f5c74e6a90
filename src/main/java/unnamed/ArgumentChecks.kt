package unnamed

object ArgumentChecks {
    /** Fails with [message] followed by the offending [value]. */
    @JvmStatic
    fun failWith(value: Any?, message: String): Nothing = throw IllegalArgumentException(message + value)
}
