package unnamed

object Messages {
    /** [prefix] followed by [value]. */
    @JvmStatic
    fun appendInt(value: Int, prefix: String): String = prefix + value
}
