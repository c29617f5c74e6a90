/*
 * Wraps a SwissObjectSet as a MutableSet by forwarding to it. Bulk add and remove report a change
 * by comparing sizes, and retainAll walks the control words group by group, erasing slots whose
 * element is not in the given collection.
 */
package unnamed

// ScatterSet 适配器
class ScatterSetAdapter(val scatterSet: SwissObjectSet) : SetHolder(scatterSet), MutableSet<Any?> {
    override fun add(element: Any?): Boolean = scatterSet.add(element)
    /**
     * Returns true only if the size grew, meaning at least one element was new.
     */
    override fun addAll(elements: Collection<Any?>): Boolean {
        val previousSize = scatterSet.size
        elements.forEach { scatterSet.insertUnchecked(it) }
        return previousSize != scatterSet.size
    }
    override fun clear() = scatterSet.clear()
    override fun iterator(): MutableIterator<Any?> = SequenceIteratorAdapter(this)
    override fun remove(element: Any?): Boolean = scatterSet.remove(element)
    override fun removeAll(elements: Collection<Any?>): Boolean {
        val previousSize = scatterSet.size
        elements.forEach { scatterSet.discard(it) }
        return previousSize != scatterSet.size
    }
    override fun retainAll(elements: Collection<Any?>): Boolean {
        val v = scatterSet
        val before = v.size
        val k = v.control
        val s = v.slots
        var i = 0
        // a is the last group index, so a control array shorter than two words returns false at
        // once.
        val a = k.size - 2
        if (a < 0) return before != v.size
        while (true) {
            var w = k[i]
            // 该组控制字中存在已占用的槽位
            if (w.inv() shl 7 and w and (-9187201950435737472L) != -9187201950435737472L) {
                var m = 0
                // With i below a this yields 8; at i == a, (0).inv() is -1, which gives c = 7.
                val c = 8 - (i - a).inv().ushr(31)
                while (m < c) {
                    if (w and 0xFF < 128) {
                        // Group 2 at offset 3 gives slot 19.
                        val p = i shl 3 or m
                        if (!elements.contains(s[p])) {
                            v.eraseAt(p)
                        }
                    }
                    w = w shr 8
                    m++
                }
                if (c != 8) return before != v.size
            }
            if (i == a) return before != v.size
            i++
        }
    }
}
