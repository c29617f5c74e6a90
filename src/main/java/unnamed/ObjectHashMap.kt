/*
 * An open-addressing map from any key, null included, to any value, compared with equals and
 * hashCode. A LongArray packs one control byte per slot, eight per word, beside keys and values
 * arrays of length mask. Each hash is split into a high part that picks the probe start and a low
 * 7-bit tag kept in the control byte, so eight slots are tested per word before any key is
 * compared. insert goes through findSlot, which finds the key or reserves a slot, rehashing in
 * place or growing first when growthLeft is spent. lookup removes the found entry through
 * removeAt.
 */
package unnamed

class ObjectHashMap @JvmOverloads constructor(capacity: Int = 6) : SwissHashMap() {
    /**
     * Free slots that may still be claimed before findSlot must reorganise the table; it drops
     * only when a free slot, not a deleted one, is taken.
     */
    @JvmField
    var growthLeft = 0

    init {
        // Shared empty tables come first; allocate replaces them unless the computed capacity is
        // 0.
        control = ControlTables.emptyGroup
        keys = EmptyTables.emptyObjects
        values = EmptyTables.emptyObjects
        if (capacity < 0) {
            Logger2.fail("Capacity must be a positive value.")
            throw NullPointerException()
        } else {
            allocate(ControlTables.unloadedCapacity(capacity))
        }
    }

    fun clear() {
        size = 0
        if (control !== ControlTables.emptyGroup) {
            // Every control byte, mirror word included, goes back to the free marker allocate
            // fills with, so deleted markers vanish too.
            control.fill(-9187201950435737472L)
            // Mark the sentinel byte at the end of the table
            val sentinel = 255L shl ((mask and 7) shl 3)
            control[mask shr 3] = (control[mask shr 3] and sentinel.inv()) or sentinel
        }
        values.fill(null, 0, mask)
        keys.fill(null, 0, mask)
        // size is already 0 here, so the budget returns to the full loaded capacity of the current
        // mask.
        growthLeft = ControlTables.loadedCapacity(mask) - size
    }

    /**
     * Returns the first slot on the probe path from hash1 whose byte is free or deleted; full
     * bytes and the sentinel are skipped.
     */
    fun findEmptySlot(hash1: Int): Int {
        val m = mask
        var index = hash1 and m
        var probeOffset = 0
        while (true) {
            val shift = (index and 7) shl 3
            val low = control[index shr 3] ushr shift
            // Reads eight consecutive bytes from index even across two words. When shift is 0 the
            // sign mask clears the second term, because a Long shifted by 64 is shifted by 0 on
            // the JVM and would OR in the whole next word.
            val group = ((control[(index shr 3) + 1] shl (64 - shift)) and ((-shift.toLong()) shr 63)) or low
            // Keeps bytes whose high bit is set and lowest bit clear: the 128 and 254 markers, not
            // 255.
            val empties = group and (group.inv() shl 7) and -9187201950435737472L
            if (empties != 0L) {
                // Trailing zeros divided by 8 give the byte offset, e.g. 19 zero bits means the
                // slot two after index.
                return (index + (empties.countTrailingZeroBits() shr 3)) and m
            }
            probeOffset += 8
            // Steps grow by 8 each round: from index 5 with mask 31 the probe visits 5, 13, 29,
            // then 53 and 31 = 21.
            index = (index + probeOffset) and m
        }
    }

    /**
     * Returns the slot holding [k], or the inverted index of the slot reserved for it.
     */
    fun findSlot(k: Any?): Int {
        val hash = (k?.hashCode() ?: 0) * -862048943
        val h = hash xor (hash shl 16)
        // The bits above the low 7 choose the first probe slot. The low 7 bits become the tag, so
        // a full control byte is always below 128.
        val h1 = h ushr 7
        val h2 = (h and 0x7f).toLong()
        val m = mask
        var probeOffset = 0
        var i = h1 and m
        while (true) {
            val shift = (i and 7) shl 3
            val low = control[i shr 3] ushr shift
            val group = ((control[(i shr 3) + 1] shl (64 - shift)) and ((-shift.toLong()) shr 63)) or low
            // The tag is copied into all eight bytes and equal bytes are flagged. This test can
            // also flag a byte that differs, so every hit is confirmed against keys.
            val candidates = group xor (h2 * 72340172838076673L)
            var matches = candidates.inv() and (candidates - 72340172838076673L) and -9187201950435737472L
            while (matches != 0L) {
                val j = (i + (matches.countTrailingZeroBits() shr 3)) and m
                if (keys[j] == k) return j

                matches = matches and (matches - 1L)
            }
            // A group holding a free byte ends the search, since the key would have been placed
            // there. Deleted bytes do not stop it, so entries past removed ones stay reachable.
            if (((group.inv() shl 6) and group and -9187201950435737472L) != 0L) {
                break
            }
            probeOffset += 8
            i = (i + probeOffset) and m
        }

        var j = findEmptySlot(h1)
        // Reusing a deleted slot costs no budget, so the table is reorganised only when growthLeft
        // is 0 and the chosen slot is free.
        if (growthLeft == 0 && ((control[j shr 3] shr ((j and 7) shl 3)) and 0xFFL) != 254L) {
            // Unsigned test of size*32 against mask*25: with mask 15 it passes for up to 11
            // entries (352 ≤ 375) and fails at 12 (384).
            if (mask > 8 && java.lang.Long.compareUnsigned(
                    UnsignedMath.multiply(size.toLong(), 32L),
                    UnsignedMath.multiply(mask.toLong(), 25L)
                ) <= 0
            ) {
                // Enough deleted slots: rehash in place instead of growing
                val control = this.control
                val capacity = mask
                val keys = this.keys
                val values = this.values
                val groupCount = (capacity + 7) shr 3
                for (index in 0 until groupCount) {
                    val statusWord = control[index] and -9187201950435737472L
                    // Turns each full byte into 254 and each free or deleted byte into 128, eight
                    // at once; afterwards 254 means an entry not yet re-placed.
                    control[index] = -72340172838076674L and (statusWord.inv() + (statusWord ushr 7))
                }

                val lastIndex = control.lastIndex
                // The conversion also rewrote the sentinel and the trailing copy, so the sentinel
                // is set to 255 again and word 0 is recopied for reads that wrap.
                control[lastIndex - 1] = (control[lastIndex - 1] and 72057594037927935L) or -72057594037927936L
                control[lastIndex] = control[0]
                var slot = 0
                while (slot != capacity) {
                    val wordIndex = slot shr 3
                    val slotShift = (slot and 7) shl 3
                    val status = (control[wordIndex] shr slotShift) and 0xFFL
                    // Only bytes marked 254 still hold an unplaced entry.
                    if (status == 128L || status != 254L) {
                        slot++
                        continue
                    }
                    val keyHash = (keys[slot]?.hashCode() ?: 0) * -862048943
                    val hashed = keyHash xor (keyHash shl 16)
                    val hash1 = hashed ushr 7
                    val target = findEmptySlot(hash1)
                    val probeStart = hash1 and capacity
                    // If the best free slot is in the same 8-slot group as the current one,
                    // counted from the key's probe start, probing reaches both equally soon.
                    if (((target - probeStart) and capacity) / 8 == ((slot - probeStart) and capacity) / 8) {
                        // Already in the right group: just restore the full marker
                        control[wordIndex] = ((hashed and 0x7f).toLong() shl slotShift) or
                            (control[wordIndex] and (255L shl slotShift).inv())
                        control[control.lastIndex] = control[0]
                        slot++
                        continue
                    }
                    val targetIndex = target shr 3
                    val targetWord = control[targetIndex]
                    val targetShift = (target and 7) shl 3
                    // A free target simply receives the entry, and this slot becomes free.
                    if (((targetWord shr targetShift) and 0xFFL) == 128L) {
                        control[targetIndex] = ((255L shl targetShift).inv() and targetWord) or
                            ((hashed and 0x7f).toLong() shl targetShift)
                        control[wordIndex] = (control[wordIndex] and (255L shl slotShift).inv()) or (128L shl slotShift)
                        keys[target] = keys[slot]
                        keys[slot] = null
                        values[target] = values[slot]
                        values[slot] = null
                    } else {
                        // Target still holds an entry to rehash: swap and process this slot again
                        control[targetIndex] = ((hashed and 0x7f).toLong() shl targetShift) or
                            ((255L shl targetShift).inv() and targetWord)
                        val swappedKey = keys[target]
                        keys[target] = keys[slot]
                        keys[slot] = swappedKey
                        val swappedValue = values[target]
                        values[target] = values[slot]
                        values[slot] = swappedValue
                        // Offsets the slot++ below so the entry just swapped in is placed on the
                        // next pass.
                        slot--
                    }
                    control[control.lastIndex] = control[0]
                    slot++
                }
                growthLeft = ControlTables.loadedCapacity(mask) - size
            } else {
                // Growing: the locals keep the old arrays because allocate replaces the fields,
                // and allocate already subtracts size from the new budget.
                val newCapacity = ControlTables.nextCapacity(mask)
                val control = this.control
                val keys = this.keys
                val values = this.values
                val oldCapacity = mask
                allocate(capacity = newCapacity)
                val newMask = mask
                var i = 0
                while (i < oldCapacity) {
                    // Bytes below 128 are full slots; free, deleted and sentinel bytes are
                    // skipped.
                    if (((control[i shr 3] shr ((i and 7) shl 3)) and 0xFFL) < 128L) {
                        val key = keys[i]
                        val keyHash = (key?.hashCode() ?: 0) * -862048943
                        val hash = keyHash xor (keyHash shl 16)
                        j = findEmptySlot(hash ushr 7)
                        val index = j shr 3
                        val shift = (j and 7) shl 3
                        val offset = (((j - 7) and newMask) + (newMask and 7)) shr 3

                        val updated = (this.control[index] and (255L shl shift).inv()) or
                            ((hash and 0x7f).toLong() shl shift)
                        this.control[index] = updated
                        this.control[offset] = updated

                        this.keys[j] = key
                        this.values[j] = values[i]
                    }
                    i++
                }
            }
            // The tables changed, so the slot is searched for again.
            j = findEmptySlot(h1)
        }
        size++
        val index = j shr 3
        val shift = (j and 7) shl 3
        val word = control[index]
        // Only a free slot (128) spends budget; a reused deleted slot does not.
        growthLeft -= if (((word shr shift) and 255L) == 128L) 1 else 0
        // Mirror word: the trailing copy for slots in the first group, else the slot's own word;
        // with mask 7, slot 2 gives (3 + 7) >> 3 = 1.
        val offset = (((j - 7) and mask) + (mask and 7)) shr 3
        val updated = (word and (255L shl shift).inv()) or (h2 shl shift)
        control[index] = updated
        control[offset] = updated
        // A negative result tells the caller the key was new; the key and value still have to be
        // written, as insert does.
        return j.inv()
    }

    fun allocate(capacity: Int) {
        mask = if (capacity > 0) {
            // Tables never have fewer than 7 slots; capacity 0 or less keeps mask 0 and the shared
            // empty arrays.
            Math.max(7, ControlTables.normalizeCapacity(capacity))
        } else {
            0
        }
        control = if (mask == 0) {
            ControlTables.emptyGroup
        } else {
            // Rounds mask + 15 down to whole words, leaving room for the sentinel at byte index
            // mask and a copy of the first group; mask 7 gives 2 words.
            LongArray(((mask + 15) and 7.inv()) shr 3).apply {
                fill(-9187201950435737472L)
                val sentinel = 255L shl ((mask and 7) shl 3)
                this[mask shr 3] = (this[mask shr 3] and sentinel.inv()) or sentinel
            }
        }
        growthLeft = ControlTables.loadedCapacity(mask) - size
        keys = if (mask == 0) EmptyTables.emptyObjects else arrayOfNulls<Any>(mask)
        values = if (mask == 0) EmptyTables.emptyObjects else arrayOfNulls<Any>(mask)
    }

    /**
     * Removes [k] and returns its value, or null when the key is absent.
     */
    fun lookup(k: Any?): Any? {
        var probeOffset = 0
        val hash = (k?.hashCode() ?: 0) * -862048943
        val h = hash xor (hash shl 16)
        val h2 = h and 0x7f
        val m: Int = mask

        var probe = h ushr 7
        while (true) {
            val i = probe and m
            val shift = (i and 7) shl 3
            val low = control[i shr 3] ushr shift
            val group = ((control[(i shr 3) + 1] shl (64 - shift)) and ((-shift.toLong()) shr 63)) or low

            val candidates = (h2 * 72340172838076673L) xor group
            var matches = candidates.inv() and (candidates - 72340172838076673L) and -9187201950435737472L
            while (matches != 0L) {
                val j = ((matches.countTrailingZeroBits() shr 3) + i) and m
                if (keys[j] == k) {
                    return removeAt(j)
                }
                matches = matches and (matches - 1L)
            }
            if ((group and (group.inv() shl 6) and -9187201950435737472L) == 0L) {
                probeOffset += 8
                // probe is masked at the top of the loop, so this sum may exceed mask.
                probe = i + probeOffset
            } else {
                // null also comes back when the removed key's stored value was null.
                return null
            }
        }
    }

    fun removeAt(j: Int): Any? {
        size--
        val m = mask
        val index = j shr 3
        val shift = (j and 7) shl 3
        // Mark the slot as deleted
        val updated = (control[index] and (255L shl shift).inv()) or (254L shl shift)
        // 254 rather than the free marker keeps probe chains through this slot intact, since
        // searches stop only at free bytes; growthLeft is left unchanged.
        control[index] = updated
        control[(((j - 7) and m) + (m and 7)) shr 3] = updated
        keys[j] = null
        val value = values[j]
        values[j] = null
        return value
    }

    fun insert(k: Any?, value: Any?) {
        var i: Int = findSlot(k)
        // A negative result is a fresh slot; otherwise the existing key's value is overwritten.
        if (i < 0) {
            i = i.inv()
        }
        keys[i] = k
        values[i] = value
    }
}
