/*
 * Joins two values as text; a null value is written as "null".
 */
package unnamed

object StringHelpers {
    @JvmStatic
    fun concat(prefix: Any?, value: Any?): String = "$prefix$value"
}
