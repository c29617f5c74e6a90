/*
 * A mutable list iterator whose cursor is the index of the element last passed, one below
 * nextIndex. next and previous read the list directly, add inserts just after the cursor and steps
 * past it, and remove and set act on the element last returned. Every edit goes straight into the
 * backing list.
 */
package unnamed

/** A list iterator over [list] that starts before [index] and edits through the list. */
class ListCursorIterator<E>(private val list: MutableList<E>, index: Int) : MutableListIterator<E> {
    private var cursor = index - 1
    private var lastIndex = -1

    override fun hasNext(): Boolean = cursor < list.size - 1

    override fun hasPrevious(): Boolean = cursor >= 0

    override fun next(): E {
        cursor++
        lastIndex = cursor
        return list[cursor]
    }

    override fun nextIndex(): Int = cursor + 1

    override fun previous(): E {
        val element = list[cursor]
        lastIndex = cursor
        cursor--
        return element
    }

    override fun previousIndex(): Int = cursor

    override fun add(element: E) {
        cursor++
        list.add(cursor, element)
    }

    override fun remove() {
        list.removeAt(lastIndex)
        if (lastIndex <= cursor) cursor--
    }

    override fun set(element: E) {
        list[lastIndex] = element
    }
}
