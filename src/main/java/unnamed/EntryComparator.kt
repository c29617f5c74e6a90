package unnamed

/** Orders map entries by their keys (kind 6: spec name and value pairs). */
class EntryComparator(private val kind: Byte) : Comparator<Map.Entry<String, *>> {
    override fun compare(a: Map.Entry<String, *>, b: Map.Entry<String, *>): Int = a.key.compareTo(b.key)
}
