/*
 * Presents the range of source from fromIndex up to toIndex as a mutable list. Reads and writes
 * pass through to source with indexes shifted by fromIndex. Changes made through the view also
 * move toIndex, so size always equals toIndex minus fromIndex. Changes made directly to source are
 * not tracked and leave the bounds stale.
 */
package unnamed

class SubListView<E>(
    val source: MutableList<E>,
    val fromIndex: Int,
    var toIndex: Int
) : MutableList<E> {
    /**
     * With fromIndex 2, add(0, x) inserts at source position 2 and the window grows by one.
     */
    override fun add(index: Int, element: E) {
        source.add(index + fromIndex, element)
        toIndex++
    }

    /**
     * Returns true only when elements is non-empty; the window grows by its size.
     */
    override fun addAll(index: Int, elements: Collection<E>): Boolean {
        source.addAll(index + fromIndex, elements)
        this.toIndex += elements.size
        return elements.size > 0
    }

    override val size: Int
        get() = toIndex - fromIndex

    override fun clear() {
        // Removal runs from the high end down, so the positions still to be removed do not shift.
        for (i in toIndex - 1 downTo fromIndex)
            source.removeAt(i)
        toIndex = fromIndex
    }

    override fun contains(element: E): Boolean {
        for (i in fromIndex until toIndex) {
            if (source[i] == element)
                return true
        }
        return false
    }

    override fun containsAll(elements: Collection<E>): Boolean {
        for (item in elements) {
            if (!this.contains(item))
                return false
        }
        return true
    }

    override fun get(index: Int): E {
        ListRangeChecks.checkElementIndex(this, index)
        return source[index + fromIndex]
    }

    /**
     * The result is relative to the view: a match at source index 4 with fromIndex 2 gives 2.
     */
    override fun indexOf(element: E): Int {
        for (i in fromIndex until toIndex) {
            if (source[i] == element)
                return i - fromIndex
        }
        return -1
    }

    override fun isEmpty(): Boolean = size == 0

    override fun iterator(): MutableIterator<E> =
        listIterator()

    override fun lastIndexOf(element: E): Int {
        for (i in toIndex - 1 downTo fromIndex) {
            if (source[i] == element)
                return i - fromIndex
        }
        return -1
    }

    override fun removeAt(index: Int): E {
        ListRangeChecks.checkElementIndex(this, index)
        val result = source.removeAt(index + fromIndex)
        toIndex--
        return result
    }

    /**
     * Only the first match in the window is removed.
     */
    override fun remove(element: E): Boolean {
        for (i in fromIndex until toIndex) {
            if (source[i] == element) {
                source.removeAt(i)
                toIndex--
                return true
            }
        }
        return false
    }

    /**
     * The new elements go in at the window's end, ahead of any source elements that lie past
     * toIndex.
     */
    override fun addAll(elements: Collection<E>): Boolean {
        source.addAll(toIndex, elements)
        toIndex += elements.size
        return elements.size > 0
    }

    override fun add(element: E): Boolean {
        source.add(toIndex++, element)
        return true
    }

    override fun removeAll(elements: Collection<E>): Boolean {
        val old = toIndex
        for (x in elements) {
            // Repeats until no copy of x remains in the window.
            while (this.remove(x)) { }
        }
        // Changed when at least one element was removed; each element in elements removes every
        // match.
        return old != toIndex
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        val old = toIndex
        // Walking backwards keeps the positions still to be checked from shifting after a removal.
        for (i in toIndex - 1 downTo fromIndex) {
            if (source[i] !in elements) {
                source.removeAt(i)
                toIndex--
            }
        }
        return old != toIndex
    }

    override fun listIterator(): MutableListIterator<E> =
        ListCursorIterator(this, 0)

    override fun listIterator(index: Int): MutableListIterator<E> =
        ListCursorIterator(this, index)

    override fun set(index: Int, element: E): E {
        ListRangeChecks.checkElementIndex(this, index)
        return source.set(index + fromIndex, element)
    }

    override fun subList(fromIndex: Int, toIndex: Int): MutableList<E> {
        ListRangeChecks.checkRangeIndexes(this, fromIndex, toIndex)
        // The nested view uses this view as its source, so its changes pass through this view's
        // add and remove methods and keep both toIndex values in step.
        return SubListView(this, fromIndex, toIndex)
    }

}
