package unnamed

/**
 * Iterator over the occupied slots of an open-addressing collection, driven by its control bytes.
 *
 * Kind 0 yields the map's entries, 1 its keys, 2 the set's elements and any other kind the map's values.
 */
private class ControlGroupIterator(
    private val kind: Byte,
    private val source: Any,
) {
    @Suppress("UNCHECKED_CAST")
    fun sequence(): Sequence<Any?> {
        return when (kind) {
            0.toByte() -> kotlin.sequences.sequence {
                val value = source as HashMap<Any?, Any?>
                yieldOccupied(value.table.control) { i ->
                    val table = value.table
                    ReadOnlyEntry(table.keys[i], table.values[i])
                }
            }
            1.toByte() -> kotlin.sequences.sequence {
                val table = (source as HashMap<Any?, Any?>).table
                val keys = table.keys
                yieldOccupied(table.control) { i -> keys[i] }
            }
            2.toByte() -> kotlin.sequences.sequence {
                val table = (source as ArraySet<Any?>).table
                val elements = table.elements
                yieldOccupied(table.control) { i -> elements[i] }
            }
            else -> kotlin.sequences.sequence {
                val table = (source as ConcurrentMap<Any?, Any?>).table
                val values = table.values
                yieldOccupied(table.control) { i -> values[i] }
            }
        }
    }
}

/** Yields `element(i)` for each occupied slot `i` described by [control]. */
private suspend fun SequenceScope<Any?>.yieldOccupied(
    control: LongArray,
    element: (Int) -> Any?,
) {
    // Groups 0 through size-2 are scanned and the final control word is never read; a size below 2
    // yields nothing.
    val slots = control.size - 2
    if (slots < 0) return
    var group = 0
    while (true) {
        var word = control[group]
        // Groups in which every slot is free are skipped.
        val allFree = (word.inv() shl 7) and word and 0x8080808080808080uL.toLong() == 0x8080808080808080uL.toLong()
        if (!allFree) {
            // This is 8 for every group before the last and 7 for the last, e.g. group 2 with
            // slots 2 gives 8 - 1.
            val end = 8 - ((group - slots).inv() ushr 31)
            for (slot in 0 until end) {
                // A byte below 0x80 marks an occupied slot, whose index is group*8 + position,
                // e.g. group 2 position 3 gives 19.
                if (word and 0xFFL < 0x80L) yield(element(group shl 3 or slot))
                word = word shr 8
            }
            if (end != 8) return
        }
        if (group == slots) return
        group++
    }
}
