package unnamed

/**
 * Orders triples by one of their components: [kind] 0 the first, 1 the second, otherwise the
 * third. Components compare by their natural order; nulls come first.
 */
class OrderComparator(private val kind: Byte) : Comparator<Triple<Any?, Any?, Any?>> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Triple<Any?, Any?, Any?>, b: Triple<Any?, Any?, Any?>): Int {
        val left = when (kind.toInt()) { 0 -> a.first; 1 -> a.second; else -> a.third }
        val right = when (kind.toInt()) { 0 -> b.first; 1 -> b.second; else -> b.third }
        return compareValues(left as Comparable<Any>?, right as Comparable<Any>?)
    }
}
