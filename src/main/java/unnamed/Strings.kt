package unnamed

/** Small text helpers of the contact sheet. */
object Strings {
    /** "36 张": the count and its unit. */
    fun formatCount(count: Int, unit: String): String = "$count $unit"

    fun join(first: String, separator: String, second: String): String = first + separator + second
}
