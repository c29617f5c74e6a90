/*
 * Presents storage as a MutableList whose elements are the first storage.b slots of storage.a.
 * Indexed inserts grow and shift storage.a in place and update b here, while appends, searches,
 * removals and clears go to storage methods. Iterators and sub-lists are su1 and uu1 objects built
 * over this list, and indexed reads, writes and removals pass through ql2.a first.
 */
package unnamed

/** [MutableList] view over the array-backed list [storage]. */
class ArrayBackedList(
    val storage: vu1,
) : MutableList<Any?> {
    override val size: Int get() = storage.b

    override fun add(index: Int, element: Any?) {
        // Index equal to b is allowed and means append at the end; anything outside 0..b is passed
        // to storage.o.
        if (index < 0 || index > storage.b) storage.o(index)
        val newSize = storage.b + 1
        if (storage.a.size < newSize) storage.n(newSize, storage.a)
        // Read after any storage.n call, so the array written to is the one storage holds now.
        val arr = storage.a
        // Shift the tail right by one to make room
        if (index != storage.b) arr.copyInto(arr, index + 1, index, storage.b)
        // Example: b=3, index=1 moves slots 1..2 to 2..3, then slot 1 takes the element and b
        // becomes 4.
        arr[index] = element
        storage.b++
    }

    override fun add(element: Any?): Boolean {
        storage.g(element)
        return true
    }

    override fun addAll(index: Int, elements: Collection<Any?>): Boolean {
        if (index < 0 || index > storage.b) storage.o(index)
        if (elements.isEmpty()) return false
        val newSize = storage.b + elements.size
        if (storage.a.size < newSize) storage.n(newSize, storage.a)
        val arr = storage.a
        // Shift the tail right to make room for the inserted block
        if (index != storage.b) arr.copyInto(arr, index + elements.size, index, storage.b)
        // Example: b=4, index=1, two elements: slots 1..3 move to 3..5, the new elements fill
        // slots 1 and 2, and b becomes 6.
        elements.forEachIndexed { offset, e -> arr[offset + index] = e }
        storage.b += elements.size
        return true
    }

    override fun addAll(elements: Collection<Any?>): Boolean {
        val before = storage.b
        for (e in elements) storage.g(e)
        return before != storage.b
    }

    override fun clear() = storage.j()
    override fun contains(element: Any?): Boolean = storage.c(element) >= 0
    override fun containsAll(elements: Collection<Any?>): Boolean = elements.all { storage.c(it) >= 0 }
    override operator fun get(index: Int): Any? {
        ql2.a(this, index)
        return storage.b(index)
    }
    override fun indexOf(element: Any?): Int = storage.c(element)
    override fun isEmpty(): Boolean = storage.d()
    override fun iterator(): MutableIterator<Any?> = su1(this, 0)
    override fun lastIndexOf(element: Any?): Int {
        val arr = storage.a
        // Scans downward with ==, so the highest matching index is returned and a null element
        // finds a null slot.
        for (i in storage.b - 1 downTo 0) if (element == arr[i]) return i
        return -1
    }
    override fun listIterator(): MutableListIterator<Any?> = su1(this, 0)
    override fun listIterator(index: Int): MutableListIterator<Any?> = su1(this, index)
    override fun remove(element: Any?): Boolean = storage.k(element)
    override fun removeAt(index: Int): Any? {
        ql2.a(this, index)
        return storage.l(index)
    }
    override fun removeAll(elements: Collection<Any?>): Boolean {
        val before = storage.b
        for (e in elements) storage.k(e)
        return before != storage.b
    }
    override fun retainAll(elements: Collection<Any?>): Boolean {
        val before = storage.b
        val arr = storage.a
        // Walks from the top index down, so each removal through storage.l happens above every
        // slot still to be checked.
        for (i in before - 1 downTo 0) if (arr[i] !in elements) storage.l(i)
        return before != storage.b
    }
    override operator fun set(index: Int, element: Any?): Any? {
        ql2.a(this, index)
        // Unlike add, an index equal to b is rejected here and goes to storage.f.
        if (index < 0 || index >= storage.b) storage.f(index)
        val arr = storage.a
        val old = arr[index]
        arr[index] = element
        return old
    }
    override fun subList(fromIndex: Int, toIndex: Int): MutableList<Any?> {
        ql2.b(this, fromIndex, toIndex)
        return uu1(this, fromIndex, toIndex)
    }
}
