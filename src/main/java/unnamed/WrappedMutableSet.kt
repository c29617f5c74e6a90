/*
 * Presents the backing xu1 as a MutableSet. Most calls delegate to its members, but addAll and
 * removeAll edit its fields in place: elements sit by slot in b, Long words in c chain slots from
 * head e to tail d_3, and metadata bytes in a are probed under mask f. Both report a change by
 * comparing g before and after.
 */
package unnamed

internal class WrappedMutableSet(private val backingSet: xu1) : MutableSet<Any?> {
    private val mutableBackingSet = backingSet

    override val size: Int
        get() = backingSet.g

    override fun add(element: Any?): Boolean {
        return mutableBackingSet.b(element)
    }

    override fun addAll(elements: Collection<Any?>): Boolean {
        val set = mutableBackingSet
        val previousSize = set.g
        for (element in elements) {
            // Store the element in its slot and link the slot after the current tail
            val index = set.d(element)
            set.b[index] = element
            val links = set.c
            val tail = set.d_3
            // Low 31 bits store the old tail as previous; bits 31 to 61 hold Int.MAX_VALUE,
            // meaning no next. With tail 3 and index 5, slot 5 gets previous 3.
            links[index] = (tail.toLong() and 0x7fffffffL) or 0x3fffffff80000000L
            if (tail != Int.MAX_VALUE) {
                // Sets the old tail's next field to the new index, keeping its other bits.
                links[tail] = ((index.toLong() and 0x7fffffffL) shl 31) or
                    (links[tail] and 0xc00000007fffffffuL.toLong())
            }
            set.d_3 = index
            // When no head exists yet, the first appended slot becomes it.
            if (set.e == Int.MAX_VALUE) {
                set.e = index
            }
        }
        return previousSize != set.g
    }

    override fun clear() {
        mutableBackingSet.c()
    }

    override fun contains(element: Any?): Boolean {
        return backingSet.a(element)
    }

    override fun containsAll(elements: Collection<Any?>): Boolean {
        return elements.all { backingSet.a(it) }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Unequal to any other Set class, even one with the same elements.
        return if (other == null || WrappedMutableSet::class.java != other.javaClass) false
        else backingSet == (other as WrappedMutableSet).backingSet
    }

    override fun hashCode(): Int {
        return backingSet.hashCode()
    }

    override fun isEmpty(): Boolean {
        return backingSet.g == 0
    }

    override fun iterator(): MutableIterator<Any?> {
        return zu1(this)
    }

    override fun remove(element: Any?): Boolean {
        return mutableBackingSet.g(element)
    }

    override fun removeAll(elements: Collection<Any?>): Boolean {
        val set = mutableBackingSet
        val previousSize = set.g
        for (element in elements) {
            // Probe the metadata groups for the slot holding the element; -1 when absent
            val hash = (element?.hashCode() ?: 0) * -862048943
            val spread = hash xor (hash shl 16)
            val tag = spread and 0x7f
            val mask = set.f
            var probeIndex = (spread ushr 7) and mask
            var probeOffset = 0
            var slot = -1
            probe@ while (true) {
                val metadata = set.a
                val word = probeIndex shr 3
                val shift = (probeIndex and 7) shl 3
                // Reads eight bytes from probeIndex across two longs; when shift is 0, shl 64
                // would act as shl 0, so the sign mask drops the upper word.
                val group = ((metadata[word + 1] shl (64 - shift)) and (-shift.toLong() shr 63)) or
                    (metadata[word] ushr shift)
                val matches = tag * 72340172838076673L xor group
                // Bytes equal to the tag become zero, and this test flags them with bit 7; the
                // equality check below rejects false hits.
                var candidates = matches.inv() and (matches - 72340172838076673L) and
                    0x8080808080808080uL.toLong()
                while (candidates != 0L) {
                    val index = ((candidates.countTrailingZeroBits() shr 3) + probeIndex) and mask
                    if (set.b[index] == element) {
                        slot = index
                        break@probe
                    }
                    candidates = candidates and (candidates - 1L)
                }
                // Stops once any byte has bit 7 set and bit 1 clear; the element then counts as
                // absent.
                if ((group and (group.inv() shl 6) and 0x8080808080808080uL.toLong()) != 0L) {
                    break
                }
                // Groups start 8, 24, 48 bytes past the first.
                probeOffset += 8
                probeIndex = (probeIndex + probeOffset) and mask
            }
            if (slot >= 0) {
                set.h(slot)
            }
        }
        return previousSize != set.g
    }

    override fun retainAll(elements: Collection<Any?>): Boolean {
        return mutableBackingSet.i(elements)
    }

    /**
     * Returns the string representation of the underlying [backingSet].
     */
    override fun toString(): String {
        return backingSet.toString()
    }
}
