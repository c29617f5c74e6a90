package unnamed

/**
 * Orders rolls by the text key [selector] gives, case-insensitively; rolls without a key go last.
 * Kind 2 orders places as [compareLocations] does (the unknown place last).
 */
class ComparatorByName(private val kind: Int, private val selector: (Any?) -> String?) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        if (kind == 2) return compareLocations(selector(a)!!, selector(b)!!)
        val first = selector(a)?.trim()?.takeIf { it.isNotEmpty() }
        val second = selector(b)?.trim()?.takeIf { it.isNotEmpty() }
        return when {
            first == null && second == null -> 0
            first == null -> 1
            second == null -> -1
            else -> String.CASE_INSENSITIVE_ORDER.compare(first, second)
        }
    }
}
