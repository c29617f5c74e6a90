/*
 * Walks a tree depth-first in pre-order, returning each node before its children.
 * batteryPercentage supplies a node's children, and stack holds the parent iterators to resume
 * once a subtree ends.
 */
package unnamed

class FlatteningIterator<T>(
    baseIterator: NodeIterator<T>,
    @JvmField val batteryPercentage: (T) -> Iterator<T>?,
) : Iterator<T> {
    @JvmField var current: Iterator<T> = baseIterator
    @JvmField val stack = ArrayList<Iterator<T>>()

    /**
     * This check is enough only because next() never leaves current exhausted while stack still
     * holds a parent.
     */
    override fun hasNext(): Boolean = current.hasNext()

    override fun next(): T {
        val res = current.next()

        val children = batteryPercentage(res)
        if (children != null && children.hasNext()) {
            stack.add(current)

            current = children
        } else {
            // Climb back up to the nearest parent that still has elements
            while (!current.hasNext() && stack.isNotEmpty()) {
                current = stack.last()
                stack.removeLast()
            }
        }
        return res
    }
}
