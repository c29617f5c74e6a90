/*
 * Keeps a set in two parallel arrays: hashes[i] holds the hashCode of values[i], or 0 for null,
 * and only the first count slots are live. Every lookup goes through HazeModifierFactory.indexOf.
 * A non-negative result is the slot that was found, and a negative one is the bitwise inverse of
 * the slot to insert at. add shifts the tail right to open that slot, and removeAt shifts it left
 * to close one. The arrays grow on add and shrink on removeAt. If count changes during these
 * steps, Logger2.concurrentModification is called and the operation gives up.
 */
package unnamed

class WeakReferenceList(initialCapacity: Int) : MutableSet<@JvmSuppressWildcards Any?> {
    @JvmField
    var hashes = EmptyTables.EMPTY_INTS
    @JvmField
    var values = EmptyTables.EMPTY_OBJECTS
    @JvmField
    var count = 0

    /**
     * A capacity of zero or less keeps the empty tables, so the first add allocates 4 slots.
     */
    init {
        if (initialCapacity > 0) {
            hashes = IntArray(initialCapacity)
            values = arrayOfNulls<Any?>(initialCapacity)
        }
    }

    override val size: Int
        get() = count

    override fun isEmpty(): Boolean = count <= 0

    override fun add(element: Any?): Boolean {
        val originalSize = count
        val value: Int
        val hash: Int
        if (element == null) {
            value = 0
            hash = HazeModifierFactory.indexOf(this, null, value)
        } else {
            value = element.hashCode()
            hash = HazeModifierFactory.indexOf(this, element, value)
        }
        if (hash >= 0) return false
        val index = hash.inv()
        if (originalSize >= hashes.size) {
            // Capacity grows from below 4 to 4, from 4 to 7 up to 8, and from 8 upward by half
            // again, so 12 becomes 18.
            val n = if (originalSize >= 8) originalSize + (originalSize shr 1) else if (originalSize >= 4) 8 else 4

            val oldHashes = hashes
            val oldValues = values

            hashes = IntArray(n)
            values = arrayOfNulls<Any?>(n)

            // Checks that count did not change while the new arrays were allocated, before the old
            // contents are copied over.
            if (originalSize != count) {
                Logger2.concurrentModification()
                return false
            }

            if (oldHashes.isNotEmpty()) {
                oldHashes.copyInto(hashes, endIndex = oldHashes.size)
                oldValues.copyInto(values, endIndex = oldValues.size)
            }
        }
        // Opens the insertion slot. Inserting at index 2 among 5 elements moves slots 2 to 4 up
        // into slots 3 to 5.
        if (index < originalSize) {
            hashes.copyInto(hashes, index + 1, index, originalSize)
            values.copyInto(values, index + 1, index, originalSize)
        }
        if (originalSize != count || index >= hashes.size) {
            Logger2.concurrentModification()
            return false
        }
        hashes[index] = value
        values[index] = element
        count++
        return true
    }

    override fun addAll(elements: Collection<Any?>): Boolean {
        // Presizes to exactly count plus the incoming size, even when some incoming elements are
        // already present or duplicated. changed ends true if any single add inserted.
        val incomingSize = count + elements.size
        val originalSize = count
        if (hashes.size < incomingSize) {
            val oldHashes = hashes
            val oldValues = values

            hashes = IntArray(incomingSize)
            values = arrayOfNulls<Any?>(incomingSize)

            if (originalSize > 0) {
                oldHashes.copyInto(hashes)
                oldValues.copyInto(values)
            }

        }

        if (count != originalSize) {
            Logger2.concurrentModification()
            return false
        }

        var changed = false
        for (i in elements) {
            changed = changed or add(i)
        }
        return changed
    }

    override fun clear() {
        if (count == 0) return
        hashes = EmptyTables.EMPTY_INTS
        values = EmptyTables.EMPTY_OBJECTS
        count = 0
        if (count != 0) Logger2.concurrentModification()
    }

    /**
     * A null element is looked up with hash 0, the same value add stores for it.
     */
    override fun contains(element: Any?): Boolean = (if (element == null) {
        HazeModifierFactory.indexOf(this, null, 0)
    } else {
        HazeModifierFactory.indexOf(this, element, element.hashCode())
    }) >= 0

    override fun containsAll(elements: Collection<Any?>): Boolean {
        for (i in elements) {
            if (!contains(i)) return false
        }
        return true
    }

    /**
     * Equals any Set of the same size that contains every live value. A NullPointerException or
     * ClassCastException thrown by the other set's contains counts as not equal.
     */
    override fun equals(other: Any?): Boolean { return when {
        this === other -> true
        other is Set<*> -> if (size != other.size) {
            false
        } else try {
            for (i in 0 until count) {
                if (!other.contains(values[i])) return false
            }
            true
        } catch (e: NullPointerException) {
            false
        } catch (e: ClassCastException) {
            false
        }

        else -> false
    } }

    /**
     * The sum of the stored hashes equals the sum of the element hashCodes, with null counting as
     * 0.
     */
    override fun hashCode(): Int {
        val h = hashes
        var result = 0
        for (j in 0 until count) {
            result += h[j]
        }
        return result
    }

    override fun iterator(): MutableIterator<Any?> = WeakListIterator<Any?>(this)

    override fun remove(element: Any?): Boolean {
        val index = element?.let { HazeModifierFactory.indexOf(this, element, element.hashCode()) }
            ?: HazeModifierFactory.indexOf(this, null, 0)
        if (index >= 0) {
            removeAt(index)
            return true
        }
        return false
    }

    override fun removeAll(elements: Collection<Any?>): Boolean {
        var changed = false
        for (i in elements) {
            changed = changed or remove(i)
        }
        return changed
    }

    /**
     * Walks from the end, so removeAt's left shift only moves elements that have already been
     * checked.
     */
    override fun retainAll(elements: Collection<Any?>): Boolean {
        var changed = false
        for (i in count - 1 downTo 0) {
            if (!elements.contains(values[i])) {
                removeAt(i)
                changed = true
            }
        }
        return changed
    }

    override fun toString(): String {
        if (isEmpty()) return "{}"

        val buffer = StringBuilder(count * 14)
        buffer.append('{')
        for (i in 0 until count) {
            if (i > 0) buffer.append(", ")
            val element = values[i]
            // Printing the set itself as a marker avoids endless recursion through its own
            // toString.
            if (element !== this) buffer.append(element)
            else buffer.append("(this Set)")
        }
        buffer.append('}')
        return buffer.toString()
    }

    fun toArray(): Array<Any?> = values.copyOfRange(0, count)

    fun <T : Any?> toArray(array: Array<T?>): Array<T?> {
        @Suppress("UNCHECKED_CAST")
        val result = if (array.size < count) {
            // An array that is too small is replaced by a new array of the same component type
            // with count slots. Otherwise the given array is filled, and the slot just after the
            // last element is set to null.
            java.lang.reflect.Array.newInstance(array.javaClass.componentType!!, size) as Array<T?>
        } else {
            array
        }

        values.copyInto(result as Array<Any?>, endIndex = count)

        if (result.size > count) result[count] = null

        return result
    }

    fun removeAt(index: Int): Any? {
        val oldSize = count
        val old = values[index]

        // Removing the only element resets both arrays through clear and returns early.
        if (oldSize <= 1) {
            // Now empty.
            clear()
            return old
        } else {
            val nextSize = oldSize - 1
            // Shrinks when capacity is over 8 and count is under a third of it. For capacity 30
            // and count 9, the new size is 9 + 4 = 13. The copy leaves out slot index.
            if (hashes.size > 8 && count < hashes.size / 3) {
                // Shrink the arrays.
                val n = if (count > 8) count + (count shr 1) else 8

                val oldHashes = hashes
                val oldValues = values
                hashes = IntArray(n)
                values = arrayOfNulls<Any?>(n)

                if (index > 0) {
                    oldHashes.copyInto(hashes, endIndex = index)
                    oldValues.copyInto(values, endIndex = index)
                }

                if (index < nextSize) {
                    oldHashes.copyInto(hashes, index, index + 1, oldSize)
                    oldValues.copyInto(values, index, index + 1, oldSize)
                }
            } else {
                if (index < nextSize) {
                    hashes.copyInto(hashes, index, index + 1, oldSize)
                    values.copyInto(values, index, index + 1, oldSize)
                }
                // Nulls the vacated last slot so the array no longer holds the removed element.
                values[nextSize] = null
            }
        }

        if (oldSize != count) {
            Logger2.concurrentModification()
            return null
        }

        count--
        return old
    }

}
