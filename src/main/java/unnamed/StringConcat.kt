/*
 * Builds text from values; a null value is written as "null".
 */
package unnamed

object StringConcat {
    @JvmStatic
    fun concat(first: Any?, second: Any?): String = "$first$second"

    @JvmStatic
    fun prefixed(value: Any?, prefix: String): String = prefix + value
}
