/*
 * Makes the descriptor iterable, building a new ReadOnlyIterator on each iterator() call.
 */
package unnamed

class ItemIterable(val source: SerialEnumDescriptor) : Iterable<Any?> {
    override fun iterator(): Iterator<Any?> =
        ReadOnlyIterator(source)
}
