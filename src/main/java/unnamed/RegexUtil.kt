package unnamed

/** Regular-expression helpers. */
object RegexUtil {
    /** Replaces every match of [pattern] in [input] with [replacement]. */
    @JvmStatic
    fun replaceAll(pattern: String, input: String, replacement: String): String = Regex(pattern).replace(input, replacement)
}
