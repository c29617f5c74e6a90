/*
 * Maps object keys to Int values with open addressing. keys and values are parallel arrays indexed
 * by slot. metadata packs one control byte per slot, eight to a Long: 128 means empty, 254
 * deleted, 255 is the end marker after the last slot, and a value below 128 is a full slot holding
 * the key's low 7 hash bits. findKeyIndex scans eight control bytes at a time and either returns
 * the key's slot or claims one for it, rehashing in place or growing first when growthLimit is
 * spent; set then writes the key and value there. The first group's bytes are also copied after
 * the end marker, so every control update writes two words.
 */
package unnamed

class ObjectIntMap(initialCapacity: Int) : ObjectIntTable() {
    /**
     * Counts the inserts still allowed into empty slots. Reusing a deleted slot does not lower it,
     * and deletions never raise it. clear, initializeStorage and an in-place rehash recompute it
     * from loadLimit(capacity) minus _size.
     */
    @JvmField
    var growthLimit: Int = 0

    constructor() : this(6)

    /**
     * Starts from the shared empty tables, sends a negative capacity to
     * ThrowHelpers.throwIllegalArgument, then sizes real storage from ControlTables.capacityFor.
     */
    init {
        metadata = ControlTables.EMPTY_GROUP
        keys = EmptyTables.EMPTY_OBJECTS
        values = IntArrays.EMPTY
        if (initialCapacity < 0) {
            ThrowHelpers.throwIllegalArgument("Capacity must be a positive value.")
        }
        initializeStorage(ControlTables.capacityFor(initialCapacity))
    }

    fun clear() {
        _size = 0
        val table = metadata
        if (table !== ControlTables.EMPTY_GROUP) {
            // Refills every control word with the same value initializeStorage uses for a new
            // table, then puts the end marker back.
            table.fill(-9187201950435737472L)
            val ctrl = metadata
            val cap = capacity
            val ctrlOffset = cap shr 3
            // Sets control byte number capacity to 255. For capacity 15 that is word 1 with shift
            // (15 and 7) shl 3 = 56, the top byte.
            val sentinel = 255L shl ((cap and 7) shl 3)
            ctrl[ctrlOffset] = (ctrl[ctrlOffset] and sentinel.inv()) or sentinel
        }
        // Only keys are cleared; old ints stay in values until a later set overwrites them.
        keys.fill(null, 0, capacity)
        growthLimit = ControlTables.loadLimit(capacity) - _size
    }

    // Probes group by group for the first empty or deleted slot
    fun findEmptySlot(hash1: Int): Int {
        val mask = capacity
        var index = hash1 and mask
        var probeOffset = 0

        while (true) {
            val table = metadata
            val slotOffset = index shr 3
            val shiftSize = (index and 7) shl 3
            val loaded = table[slotOffset] ushr shiftSize
            // Reads the eight control bytes that start at index, taken from two adjacent words.
            // When shift is 0 the mask is zero, because a JVM shift by 64 would leave the next
            // word unshifted. For index 13, word 1 shifted right by 40 gives bytes 13–15, and word
            // 2 shifted left by 24 supplies bytes 16–20.
            val word = ((table[slotOffset + 1] shl (64 - shiftSize)) and ((-shiftSize.toLong()) shr 63)) or loaded

            // Flags a byte whose top bit is set and lowest bit clear. That picks 128 and 254 but
            // neither the 255 end marker nor a full byte below 128; the lowest flag gives the
            // slot.
            val maskBits = word and (word.inv() shl 7) and 0x8080808080808080UL.toLong()
            if (maskBits != 0L) {
                return (index + (maskBits.countTrailingZeroBits() shr 3)) and mask
            }

            // Steps widen by one group each round (8, 16, 24…), and masking with capacity wraps
            // the index around the table.
            probeOffset += 8
            index = (index + probeOffset) and mask
        }
    }

    // Returns the slot of the key, or the inverted slot reserved for inserting it
    fun findKeyIndex(key: Any?): Int {
        // Scrambles hashCode, with null counting as 0. hash1, the upper 25 bits, chooses where
        // probing starts. hash2, the low 7 bits, is what a full control byte stores.
        val hashSeed = (key?.hashCode() ?: 0) * -862048943
        val hash = hashSeed xor (hashSeed shl 16)
        val hash1 = hash ushr 7
        val hash2 = hash and 0x7f
        val mask = capacity
        var index = hash1 and mask
        var probeOffset = 0

        while (true) {
            val table = metadata
            val slotOffset = index shr 3
            val shiftSize = (index and 7) shl 3
            val loaded = table[slotOffset] ushr shiftSize
            val word = ((table[slotOffset + 1] shl (64 - shiftSize)) and ((-shiftSize.toLong()) shr 63)) or loaded
            val h2 = hash2.toLong()

            // XOR with hash2 repeated in all eight bytes zeroes each byte equal to hash2, and the
            // next line flags zero bytes. A flagged byte is only a candidate, so the key is
            // confirmed with ==.
            val matchResult = word xor (h2 * 0x0101010101010101L)
            var match = matchResult.inv() and (matchResult - 0x0101010101010101L) and 0x8080808080808080UL.toLong()

            while (match != 0L) {
                val slot = (index + (match.countTrailingZeroBits() shr 3)) and mask
                if (keys[slot] == key) {
                    return slot
                }
                // Clears the lowest flag to move to the next candidate.
                match = match and (match - 1L)
            }

            // An empty slot in this group means the key is absent
            if (((word.inv() shl 6) and word and 0x8080808080808080UL.toLong()) != 0L) {
                // This test matches only 128, since bit 1 is set in 254 and 255. Deleted slots
                // must not end the search, because the key may lie beyond them. The new key takes
                // the first empty or deleted slot on its probe path.
                var emptySlot = findEmptySlot(hash1)
                // Rebuilding is needed only when no budget is left and the chosen slot is not a
                // deleted one, since filling a deleted slot adds no newly occupied slot.
                if (growthLimit == 0 &&
                    ((metadata[emptySlot shr 3] shr ((emptySlot and 7) shl 3)) and 0xffL) != 254L
                ) {
                    // Rebuilds in place when capacity is above 8 and _size times 32 is at most
                    // capacity times 25 under an unsigned compare; otherwise the table grows.
                    if (capacity > 8 &&
                        java.lang.Long.compareUnsigned(
                            UnsignedMath.multiply(_size, 32L),
                            UnsignedMath.multiply(capacity, 25L),
                        ) <= 0
                    ) {
                        // Enough deleted slots: rehash in place instead of growing
                        val ctrl = metadata
                        val cap = capacity
                        val keyArray = keys
                        val valueArray = values
                        val groupCount = (cap + 7) shr 3
                        for (group in 0 until groupCount) {
                            val full = ctrl[group] and 0x8080808080808080UL.toLong()
                            // For a non-full byte, full holds 0x80: its inverse 0x7f plus 0x01
                            // gives 0x80, masked to 0x80, so empty and deleted become empty. For a
                            // full byte, full holds 0: its inverse 0xff masked gives 0xfe, so
                            // every live entry becomes 254, still to be placed.
                            ctrl[group] = 0xfefefefefefefefeUL.toLong() and (full.inv() + (full ushr 7))
                        }
                        val lastIndex = ctrl.lastIndex
                        val beforeLast = lastIndex - 1
                        // Puts 255 back into the top byte of the second-to-last word, which is
                        // byte number capacity when capacity is one below a multiple of 8. The
                        // next line recopies the first group into the last word.
                        ctrl[beforeLast] = (ctrl[beforeLast] and 0xffffffffffffffL) or 0xff00000000000000UL.toLong()
                        ctrl[lastIndex] = ctrl[0]

                        var position = 0
                        while (position != cap) {
                            val groupIndex = position shr 3
                            val groupWord = ctrl[groupIndex]
                            val shift = (position and 7) shl 3
                            val control = (groupWord shr shift) and 0xffL
                            // Only slots marked 254 by the pass above still hold an entry to
                            // place.
                            if (control == 128L || control != 254L) {
                                position++
                                continue
                            }
                            val movedKey = keyArray[position]
                            val movedSeed = (movedKey?.hashCode() ?: 0) * -862048943
                            val movedHash = movedSeed xor (movedSeed shl 16)
                            val movedHash1 = movedHash ushr 7
                            val target = findEmptySlot(movedHash1)
                            val start = movedHash1 and cap
                            // If the new slot falls in the same probe group as the current one,
                            // counted from the key's start, the entry stays put and only its
                            // control byte returns to hash2.
                            if (((target - start) and cap) / 8 == ((position - start) and cap) / 8) {
                                ctrl[groupIndex] = ((movedHash and 0x7f).toLong() shl shift) or
                                    (ctrl[groupIndex] and (255L shl shift).inv())
                                ctrl[ctrl.lastIndex] = (ctrl[0] and 0xffffffffffffffL) or Long.MIN_VALUE
                                position++
                                continue
                            }
                            val targetGroup = target shr 3
                            val targetWord = ctrl[targetGroup]
                            val targetShift = (target and 7) shl 3
                            // An empty target takes the entry, and the old slot becomes empty.
                            if (((targetWord shr targetShift) and 0xffL) == 128L) {
                                ctrl[targetGroup] = ((255L shl targetShift).inv() and targetWord) or
                                    ((movedHash and 0x7f).toLong() shl targetShift)
                                ctrl[groupIndex] = (ctrl[groupIndex] and (255L shl shift).inv()) or (128L shl shift)
                                keyArray[target] = keyArray[position]
                                keyArray[position] = null
                                valueArray[target] = valueArray[position]
                                valueArray[position] = 0
                            } else {
                                // A 254 target holds another unplaced entry, so the two swap.
                                // position is decremented so the entry that just arrived at
                                // position is handled on the next round.
                                ctrl[targetGroup] = ((movedHash and 0x7f).toLong() shl targetShift) or
                                    ((255L shl targetShift).inv() and targetWord)
                                val swapKey = keyArray[target]
                                keyArray[target] = keyArray[position]
                                keyArray[position] = swapKey
                                val swapValue = valueArray[target]
                                valueArray[target] = valueArray[position]
                                valueArray[position] = swapValue
                                position--
                            }
                            // A change may touch the first group, so the copy in the last word is
                            // refreshed after every step.
                            ctrl[ctrl.lastIndex] = (ctrl[0] and 0xffffffffffffffL) or Long.MIN_VALUE
                            position++
                        }
                        // No deleted slots remain after the rebuild, so the budget depends only on
                        // _size.
                        growthLimit = ControlTables.loadLimit(capacity) - _size
                    } else {
                        // Grow the table and reinsert every full slot
                        val newCapacity = ControlTables.nextCapacity(capacity)
                        val oldMetadata = metadata
                        val oldKeys = keys
                        val oldValues = values
                        val oldCapacity = capacity
                        // initializeStorage derives growthLimit from the unchanged _size, which
                        // holds because every full old slot is reinserted below.
                        initializeStorage(newCapacity)
                        val newMetadata = metadata
                        val newKeys = keys
                        val newValues = values
                        val newCap = capacity
                        for (old in 0 until oldCapacity) {
                            // Control bytes below 128 are full slots; empty, deleted and
                            // end-marker bytes are skipped.
                            if (((oldMetadata[old shr 3] shr ((old and 7) shl 3)) and 0xffL) < 128L) {
                                val oldKey = oldKeys[old]
                                val oldSeed = (oldKey?.hashCode() ?: 0) * -862048943
                                val oldHash = oldSeed xor (oldSeed shl 16)
                                val target = findEmptySlot(oldHash ushr 7)
                                val targetGroup = target shr 3
                                val targetShift = (target and 7) shl 3
                                val updated = (newMetadata[targetGroup] and (255L shl targetShift).inv()) or
                                    ((oldHash and 0x7f).toLong() shl targetShift)
                                newMetadata[targetGroup] = updated
                                newMetadata[(((target - 7) and newCap) + (newCap and 7)) shr 3] = updated
                                newKeys[target] = oldKey
                                newValues[target] = oldValues[old]
                            }
                        }
                    }
                    // The earlier slot index belonged to the replaced layout, so the slot is
                    // searched again.
                    emptySlot = findEmptySlot(hash1)
                }
                _size++
                val limit = growthLimit
                val ctrl = metadata
                val groupIndex = emptySlot shr 3
                val groupWord = ctrl[groupIndex]
                val shift = (emptySlot and 7) shl 3
                // Only an empty slot uses up budget; taking over a deleted one leaves growthLimit
                // unchanged.
                growthLimit = limit - (if (((groupWord shr shift) and 0xffL) == 128L) 1 else 0)
                val cap = capacity
                val updated = (groupWord and (255L shl shift).inv()) or (h2 shl shift)
                ctrl[groupIndex] = updated
                // Mirrors the word. For capacity 15 and slot 2, ((2 − 7) and 15) + 7 = 18 selects
                // word 2, the copy after the end marker. For slot 12, ((12 − 7) and 15) + 7 = 12
                // selects word 1, the word itself.
                ctrl[(((emptySlot - 7) and cap) + (cap and 7)) shr 3] = updated
                // The slot is inverted so an insert comes back negative: slot 5 returns −6. The
                // caller stores the key itself.
                return emptySlot.inv()
            }

            probeOffset += 8
            index = (index + probeOffset) and mask
        }
    }

    fun initializeStorage(requestedCapacity: Int) {
        // Any positive request becomes at least 7 slots; zero keeps the shared empty group.
        val cp = if (requestedCapacity > 0) maxOf(7, ControlTables.normalizeCapacity(requestedCapacity)) else 0
        capacity = cp

        val table = if (cp == 0) {
            ControlTables.EMPTY_GROUP
        } else {
            // Holds capacity slots, the end marker and a copy of the first group, rounded to whole
            // words. Capacity 7 gives (22 and 7.inv()) shr 3 = 2 words, and capacity 15 gives 3.
            LongArray(((cp + 15) and 7.inv()) shr 3).also {
                it.fill(-9187201950435737472L)
            }
        }
        metadata = table
        val ctrlOffset = cp shr 3
        val sentinel = 255L shl ((cp and 7) shl 3)
        table[ctrlOffset] = (table[ctrlOffset] and sentinel.inv()) or sentinel
        growthLimit = ControlTables.loadLimit(capacity) - _size

        keys = arrayOfNulls(cp)
        values = IntArray(cp)
    }

    // Marks the slot as deleted and drops its key
    fun removeValueAt(index: Int) {
        _size--
        val table = metadata
        val cap = capacity
        val groupIndex = index shr 3
        val shift = (index and 7) shl 3
        // 254 marks the slot deleted so lookups keep probing past it; growthLimit is not given
        // back.
        val deleted = (table[groupIndex] and (255L shl shift).inv()) or (254L shl shift)
        table[groupIndex] = deleted
        table[(((index - 7) and cap) + (cap and 7)) shr 3] = deleted
        // The int stays in values until the slot is reused.
        keys[index] = null
    }

    fun set(value: Int, key: Any?) {
        var idx = findKeyIndex(key)
        if (idx < 0) {
            // A negative index means a freshly claimed slot, and inverting it recovers the slot
            // number.
            idx = idx.inv()
        }
        keys[idx] = key
        values[idx] = value
    }
}
