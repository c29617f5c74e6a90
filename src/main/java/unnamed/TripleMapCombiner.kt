/*
 * Suspend function object that returns its three nullable maps unchanged and in order as a Triple.
 */
package unnamed

class TripleMapCombiner<K, V> : suspend (Map<K, V?>?, Map<K, V?>?, Map<K, V?>?) -> Triple<Map<K, V?>?, Map<K, V?>?, Map<K, V?>?> {
    override suspend fun invoke(
        a: Map<K, V?>?,
        b: Map<K, V?>?,
        c: Map<K, V?>?
    ): Triple<Map<K, V?>?, Map<K, V?>?, Map<K, V?>?> {
        return Triple<Map<K, V?>?, Map<K, V?>?, Map<K, V?>?>(a, b, c)
    }
}
