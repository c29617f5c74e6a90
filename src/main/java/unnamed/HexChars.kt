package unnamed

/** Lower-case hex digits, and the value of a hex digit in either case. */
object HexChars {
    val digits = "0123456789abcdef".toCharArray()

    fun decodeDigit(c: Char): Int = when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}
