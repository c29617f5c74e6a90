/*
 * Read-side of an open-addressing hash set laid out in eight-slot groups: control packs one
 * metadata byte per slot into longs, and slots holds the element matching each byte. contains
 * hashes the element and probes group by group, comparing 7-bit hash tags, until it finds a group
 * holding an empty byte. equals, hashCode and toString instead walk every control long and visit
 * the slots whose byte is below 0x80. All members read control, slots and capacity directly, so
 * both lateinit arrays must be set before any call.
 */
package unnamed

/**
 * Open-addressing set base. [control] holds one metadata byte per slot (a byte below 0x80
 * marks an occupied slot), [slots] holds the elements, [capacity] is used as the probe mask
 * and [size] is the number of elements.
 */
abstract class AbstractObjectSet {
    /**
     * Slot i's byte sits at bit (i and 7) * 8 of control[i shr 3].
     */
    lateinit var control: LongArray

    lateinit var slots: Array<Any?>

    @JvmField
    var capacity: Int = 0

    @JvmField
    var size: Int = 0

    fun contains(element: Any?): Boolean {
        // Scramble the hash; the low 7 bits are matched against control bytes,
        // the rest picks the starting probe position.
        val hash = (element?.hashCode() ?: 0) * -862048943
        val hash1 = hash xor (hash shl 16)
        val hash2 = hash1 and 0x7f
        val capacity = capacity
        // Example: hash1 = 0x1234 and capacity 15 give hash2 = 0x34 and probeOffset = 0x24 and 15
        // = 4.
        var probeOffset = (hash1 ushr 7) and capacity

        var probeIndex = 0
        while (true) {
            val control = control
            val group = probeOffset shr 3
            // When bitOffset is 0 the mask term below is 0, so the shift by 64 (a shift by 0 on
            // the JVM) cannot OR the whole next long in.
            val bitOffset = (probeOffset and 7) shl 3

            // Eight control bytes starting at probeOffset, possibly spanning two longs.
            val pattern = (control[group] ushr bitOffset) or
                ((control[group + 1] shl (64 - bitOffset)) and ((-bitOffset.toLong()) shr 63))

            // 0x80 is set in every byte equal to hash2 (-9187201950435737472 == 0x8080808080808080).
            val matches = hash2 * 0x0101010101010101L xor pattern
            // This zero-byte test can flag extra bytes, so each candidate is confirmed by
            // comparing the stored element.
            var candidates = matches.inv() and (matches - 0x0101010101010101L) and -9187201950435737472L

            while (candidates != 0L) {
                // Example: lowest set bit 23 gives byte 2, so idx = (probeOffset + 2) and
                // capacity.
                val idx = ((candidates.countTrailingZeroBits() shr 3) + probeOffset) and capacity
                if (slots[idx] == element) return true
                candidates = candidates and (candidates - 1L)
            }

            // An empty slot in this group ends the probe sequence.
            if (pattern and (pattern.inv() shl 6) and -9187201950435737472L != 0L) return false
            probeIndex += 8
            // Offsets advance by 8, then 16, then 24, so the probe visits start + 8, start + 24,
            // start + 48, each masked by capacity.
            probeOffset = (probeOffset + probeIndex) and capacity
        }
    }

    fun isEmpty(): Boolean {
        return size == 0
    }

    fun isNotEmpty(): Boolean {
        return size != 0
    }

    final override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is AbstractObjectSet) return false
        // With equal sizes, checking that each element of this set is in other is enough.
        if (other.size != size) return false

        val slots = slots
        val control = control
        val lastIndex = control.size - 2
        for (i in 0..lastIndex) {
            var slice = control[i]
            // Skips longs in which every byte has its high bit set and bit 0 clear, since they
            // hold no full slot.
            if ((slice.inv() shl 7) and slice and -9187201950435737472L != -9187201950435737472L) {
                // The last group may hold fewer than 8 slots.
                val groups = 8 - ((i - lastIndex).inv() ushr 31)
                for (j in 0 until groups) {
                    // A byte below 128 marks a full slot, and (i shl 3) + j is that slot's index.
                    if (slice and 0xFFL < 128L && !other.contains(slots[(i shl 3) + j])) return false
                    slice = slice shr 8
                }
                // Only the last long yields 7, so this ends the scan there.
                if (groups != 8) return true
            }
        }
        return true
    }

    final override fun hashCode(): Int {
        var result = 0

        val slots = slots
        val control = control
        val lastIndex = control.size - 2
        for (i in 0..lastIndex) {
            var slice = control[i]
            if ((slice.inv() shl 7) and slice and -9187201950435737472L != -9187201950435737472L) {
                val groups = 8 - ((i - lastIndex).inv() ushr 31)
                for (j in 0 until groups) {
                    if (slice and 0xFFL < 128L) {
                        val element = slots[(i shl 3) + j]
                        // Skipping the set itself keeps a self-containing set from recursing
                        // forever.
                        if (element != this) {
                            // The sum does not depend on slot order, so equal sets built in
                            // different orders hash alike.
                            result += element?.hashCode() ?: 0
                        }
                    }
                    slice = slice shr 8
                }
                if (groups != 8) return result
            }
        }
        return result
    }

    final override fun toString(): String {
        val formatter = ElementFormatter(8, this)
        val builder = StringBuilder("[")

        val slots = slots
        val control = control
        val lastIndex = control.size - 2
        var written = 0
        for (i in 0..lastIndex) {
            var slice = control[i]
            if ((slice.inv() shl 7) and slice and -9187201950435737472L != -9187201950435737472L) {
                val groups = 8 - ((i - lastIndex).inv() ushr 31)
                for (j in 0 until groups) {
                    if (slice and 0xFFL < 128L) {
                        val element = slots[(i shl 3) + j]
                        if (written == -1) {
                            builder.append("...")
                            return builder.toString()
                        }
                        // A separator goes before every element except the first.
                        if (written != 0) {
                            builder.append(", ")
                        }
                        builder.append(formatter(element))
                        written++
                    }
                    slice = slice shr 8
                }
                // Stops after the last long, like the return in equals.
                if (groups != 8) break
            }
        }

        builder.append("]")
        return builder.toString()
    }
}
