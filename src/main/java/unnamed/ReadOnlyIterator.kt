/*
 * Iterates one of two sources, chosen by constructor. IndexedElements are read forward from 0 to
 * elementCount() through elementAt. ElementStack elements are read from elements[0] upward, with
 * index counting the elements left, starting at stack.size.
 */
package unnamed

class ReadOnlyIterator : Iterator<Any?> {

    @JvmField
    val kind: Byte
    @JvmField
    val source: Any
    @JvmField
    var index: Int = 0

    constructor(elements: IndexedElements) {
        kind = 1
        source = elements
    }

    constructor(stack: ElementStack) {
        kind = 0
        source = stack
        index = stack.size
    }

    override fun hasNext(): Boolean {
        return when (kind) {
            0.toByte() -> index > 0
            else -> index < (source as IndexedElements).elementCount()
        }
    }

    override fun next(): Any? {
        return when (kind) {
            0.toByte() -> {
                // index counts the remaining elements; they are read from the bottom up
                val stack = source as ElementStack
                // With size 3, index 3, 2 and 1 give positions 0, 1 and 2; index then reaches 0
                // and hasNext is false.
                val position = stack.size - index--
                stack.elements[position]
            }
            else -> (source as IndexedElements).elementAt(index++)
        }
    }
}
