package unnamed

/**
 * Which of the 31 columns of a DX code bar are dark. The upper track is the clock (every other
 * column); the lower track carries a start mark, the film's code bits ([first] on the left-side
 * bar, [second] on the right), the six-bit frame number and a stop mark.
 */
object BarPattern {
    val baseBars: Set<Int> = (1..31 step 2).toCollection(HashSet())

    fun barsFor(first: String?, second: String?, value: Int, leftSide: Boolean): Set<Int> {
        val code = (if (leftSide) first else second).orEmpty().filter { it == '0' || it == '1' }.map { it == '1' }
        val frame = (0 until 6).map { (value.coerceIn(0, 63) shr (5 - it)) and 1 == 1 }
        val bits = listOf(true) + code + listOf(false) + frame + listOf(true)
        return bits.withIndex().filter { it.value && it.index < 31 }.mapTo(HashSet()) { it.index + 1 }
    }
}
