package unnamed

/**
 * Iterates the elements of a [WeakReferenceList] in index order; remove drops the element last
 * returned.
 */
class WeakListIterator<T>(private val set: WeakReferenceList) : MutableIterator<T> {
    private var index = 0
    private var canRemove = false

    override fun hasNext(): Boolean = index < set.count

    @Suppress("UNCHECKED_CAST")
    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException()
        val element = set.values[index] as T
        index++
        canRemove = true
        return element
    }

    override fun remove() {
        check(canRemove) { "Call next() before removing an element." }
        index--
        set.removeAt(index)
        canRemove = false
    }
}
