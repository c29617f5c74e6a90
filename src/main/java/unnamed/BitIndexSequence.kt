package unnamed

/**
 * Walks the index chain stored in the backing set's words, yielding each element and recording its slot in [cursor].
 */
internal fun bitIndexSequence(set: WrappedMutableSet<Any?>, cursor: SequenceIteratorAdapter): Sequence<Any?> = sequence {
    val words = set.mutableBackingSet.words
    var i = set.mutableBackingSet.firstIndex
    // Int.MAX_VALUE marks the end of the chain. A firstIndex of Int.MAX_VALUE yields nothing.
    while (i != Int.MAX_VALUE) {
        // The next slot index is kept in bits 31..61 of the current word.
        val nextIndex = ((words[i] shr 31) and 0x7fffffffL).toInt()
        // The cursor is set before yielding, so the consumer sees the slot of the element it just
        // received.
        cursor.index = i
        yield(set.mutableBackingSet.elements[i])
        i = nextIndex
    }
}
