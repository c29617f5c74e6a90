/*
 * Walks an IndexedMap by position and hands itself out as the current entry, so every value from
 * next is the same object and is valid only until the next call to next or remove. The index
 * starts before the first slot, and lastIndex is taken from the size at construction and shrinks
 * only through this iterator's own remove. Before the first next and after a remove, the entry
 * accessors log an error and return null, false or 0 instead of reading the map.
 */
package unnamed

class MapEntryIterator(private val map: IndexedMap) : MutableIterator<Any?>, MutableMap.MutableEntry<Any?, Any?> {
    private var index = -1
    private var lastIndex = map.size - 1
    private var entryValid = false

    override fun next(): Any? {
        if (hasNext()) {
            ++index
            entryValid = true
            return this
        }
        ErrorLog.noSuchElement()
        return null
    }

    override fun remove() {
        if (entryValid) {
            map.removeAt(index)
            // Stepping both counters back makes the following next read the same position again,
            // and makes the range end one slot earlier.
            --index
            --lastIndex
            entryValid = false
        } else ErrorLog.illegalState()
    }

    override fun hasNext() = index < lastIndex

    override val key: Any?
        get() {
            if (entryValid) {
                return map.keyAt(index)
            }
            Logger2.logErrorMessage("This container does not support retaining Map.Entry objects")
            return null
        }

    override val value: Any?
        get() {
            if (entryValid) {
                return map.valueAt(index)
            }
            Logger2.logErrorMessage("This container does not support retaining Map.Entry objects")
            return null
        }

    override fun setValue(newValue: Any?): Any? {
        if (entryValid) {
            return map.setValueAt(index, newValue)
        }
        Logger2.logErrorMessage("This container does not support retaining Map.Entry objects")
        return null
    }

    override fun equals(other: Any?): Boolean {
        if (entryValid) {
            return other is Map.Entry<*, *> && other.key == map.keyAt(index) && other.value == map.valueAt(index)
        }
        Logger2.logErrorMessage("This container does not support retaining Map.Entry objects")
        return false
    }

    override fun hashCode(): Int {
        if (entryValid) {
            val entryKey = map.keyAt(index)
            val entryValue = map.valueAt(index)
            // The key hash is xored with the value hash, and null counts as 0, so hashes 5 and 3
            // give 6.
            return (if (entryKey != null) entryKey.hashCode() else 0) xor if (entryValue != null) entryValue.hashCode() else 0
        }
        Logger2.logErrorMessage("This container does not support retaining Map.Entry objects")
        return 0
    }

    override fun toString() = "${key}=$value"
}
