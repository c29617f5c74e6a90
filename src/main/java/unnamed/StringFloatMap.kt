/*
 * Open-addressing map from String keys to float values with one control byte per slot, packed
 * eight to a Long and probed eight slots at a time. A control byte from 0 to 127 holds the 7-bit
 * fingerprint of a full slot, 128 marks an empty slot and 254 marks a reusable one. A 0xFF
 * sentinel follows the last slot, and the first slots' bytes are copied after it so that unaligned
 * eight-byte reads can wrap. insert looks for an equal key, otherwise claims the first empty or
 * reusable slot, rehashing in place or growing first when growthLeft reaches zero.
 */
package unnamed

// Bit patterns for probing 8 control bytes at once
private const val ALL_HIGH_BITS = -0x7f7f7f7f7f7f7f80L // 0x8080808080808080
private const val ALL_LOW_BITS = 0x0101010101010101L
private const val ALL_BUT_LOW_BITS = -0x101010101010102L // 0xFEFEFEFEFEFEFEFE

class StringFloatMap(initialCapacity: Int) : ObjectFloatTable() {
    /**
     * Claims of 128 slots still allowed before insert must rehash; reusing a 254 slot does not
     * lower it.
     */
    @JvmField var growthLeft: Int = 0

    init {
        controlBytes = ControlTables.EMPTY_CONTROL
        keys = EmptyTables.EMPTY_OBJECTS
        values = FloatArrays.EMPTY
        if (initialCapacity < 0) {
            Checks.fail("Capacity must be a positive value.")
        }
        initializeStorage(ControlTables.capacityFor(initialCapacity))
    }

    fun initializeStorage(capacity: Int) {
        // capacityMask serves both as the slot count and as the AND mask that wraps indices, so it
        // only wraps correctly when it is one less than a power of two.
        this.capacityMask = if ((capacity > 0)) ((maxOf(7, ControlTables.roundUpCapacity(capacity)))) else 0;
        this.controlBytes = if (capacityMask == 0) (ControlTables.EMPTY_CONTROL) else {
            // Room for capacityMask slots, the sentinel and seven copied bytes, rounded up to
            // whole Longs: capacityMask 7 gives (22 and -8) shr 3 = 2 words, and 15 gives 3.
            val size = ((((capacityMask + 15) and 7.inv()) shr 3));
            LongArray(size).also({
                java.util.Arrays.fill(it, -9187201950435737472L)
            })
        }
        // Writes 0xFF into the byte right after the last slot; neither empty test matches it, so a
        // probe never claims it.
        val index = capacityMask shr 3;
        val currentChunk = (controlBytes[index]);
        val shift = ((capacityMask and 7) shl 3);
        val shiftedBit = 0xFFL.shl(shift);
        this.controlBytes[index] = ((currentChunk and shiftedBit.inv()) or shiftedBit);
        this.growthLeft = ControlTables.maxSizeFor(capacityMask) - size;
        this.keys = arrayOfNulls<Any>(capacityMask);
        this.values = FloatArray(capacityMask);
    }

    fun insert(key: String, value: Float) {
        // The low 7 bits of the spread hash become the fingerprint, and the upper 25 bits choose
        // the starting group.
        val hash = key.hashCode() * -862048943;
        val spreadHash = hash xor ((hash shl 16));
        val controlHash = spreadHash ushr 7;
        val fingerprint = spreadHash and 127;
        var group = controlHash and capacityMask;
        var stride = 0;
        while (true) {
            val chunkIndex = group shr 3;
            val shift = ((group and 7) shl 3);
            // Reads eight control bytes from slot group even when it is not word-aligned; the mask
            // zeroes the second word at shift 0, because a JVM shift by 64 leaves a value
            // unchanged.
            val controlWord = (((controlBytes[chunkIndex]) ushr shift) or (((controlBytes[chunkIndex + 1]) shl (64 - shift)) and ((-shift.toLong()) shr 63)));
            val target = fingerprint.toLong() * ALL_LOW_BITS;
            val match = controlWord xor target;
            // Zero-byte test on control XOR fingerprint. It sets a high bit for each byte equal to
            // the fingerprint, and may give false positives, which the key comparison rejects.
            var matchBits = (match - ALL_LOW_BITS) and match.inv() and ALL_HIGH_BITS;
            while (matchBits != 0L) {
                // Trailing zeros shr 3 give the byte offset inside the group; for example, 15
                // trailing zeros means slot group + 1.
                val index = (group + (java.lang.Long.numberOfTrailingZeros(matchBits) shr 3)) and capacityMask;
                if (keys[index] == key) {
                    keys[index] = key;
                    values[index] = value;
                    return
                } ;
                matchBits = matchBits and (matchBits - 1);
            }
            // Matches bytes with the high bit set and bit 1 clear, which is 128 but not 254 or
            // 0xFF; an empty slot ends the probe path, so the key is absent.
            if ((controlWord and (controlWord.inv() shl 6) and ALL_HIGH_BITS) != 0L) {
                var insertIndex = findFirstEmptySlot(controlHash);
                if (growthLeft == 0 && ((((controlBytes[insertIndex shr 3]) shr ((insertIndex and 7) shl 3)) and 0xFFL) != 254L)) {
                    // Rehash in place only when capacityMask exceeds 8 and size*32 <=
                    // capacityMask*25. With capacityMask 127, size 99 gives 3168 <= 3175, so the
                    // table is reused; size 100 gives 3200, so the table grows.
                    if (capacityMask > 8 && java.lang.Long.compareUnsigned((StringFormatter.multiplyUnsigned(size.toLong(), 32L)), (StringFormatter.multiplyUnsigned(capacityMask.toLong(), 25L))) <= 0) {
                        rehashInPlace()
                    } else {
                        rehashGrow()
                    }
                    insertIndex = findFirstEmptySlot(controlHash);
                }
                size += 1;
                val chunk = controlBytes[insertIndex shr 3]
                val slotShift = (insertIndex and 7) shl 3
                // Only claiming an empty slot uses up growth.
                growthLeft -= if (((chunk shr slotShift) and 0xFFL) == 128L) 1 else 0;
                val updated = chunk and 0xFFL.shl(slotShift).inv() or (fingerprint.toLong() shl slotShift)
                // The control byte is also written to its cloned position
                controlBytes[(((insertIndex - 7) and capacityMask) + (capacityMask and 7)) shr 3] = updated
                // For slots 0 to 6 the previous write lands in the copy word after the sentinel;
                // for other slots it hits this same word. With capacityMask 15, slot 3 maps to
                // ((3-7) and 15)+7 = 19, which is word 2.
                controlBytes[insertIndex shr 3] = updated
                keys[insertIndex] = key;
                values[insertIndex] = value;
                return
            } ;
            stride += 8;
            group = (group + stride) and capacityMask;
        }
    }

    /**
     * Moves each full slot, whose control is below 128, into grownCapacity storage; the keys are
     * already distinct, so each one takes the first free slot on its probe path.
     */
    private fun rehashGrow() {
        val newCapacity = ControlTables.grownCapacity(capacityMask)
        val oldControlBytes = controlBytes
        val oldKeys = keys
        val oldValues = values
        val oldCapacityMask: Int = capacityMask;
        initializeStorage(newCapacity)
        val newControlBytes = controlBytes
        val newKeys = keys
        val newValues = values
        val newCapacityMask: Int = capacityMask;
        for (entryIndex: Int in 0 until oldCapacityMask) {
            if (((oldControlBytes[entryIndex shr 3] shr ((entryIndex and 7) shl 3)) and 0xFFL) < 128L) {
                val key = oldKeys[entryIndex]
                val hash = (key?.hashCode() ?: 0) * -862048943;
                val spreadHash = hash xor (hash shl 16)
                val index = findFirstEmptySlot(spreadHash ushr 7);
                val chunkIndex = index shr 3;
                val shift = (index and 7) shl 3;
                val tag = 127.toLong() and (spreadHash.toLong());
                val updated = newControlBytes[chunkIndex] and (255L shl shift).inv() or (tag shl shift)
                newControlBytes[(((index - 7) and newCapacityMask) + (newCapacityMask and 7)) shr 3] = updated
                newControlBytes[chunkIndex] = updated
                newKeys[index] = key;
                newValues[index] = oldValues[entryIndex]
            }
        }
    }

    /**
     * Clears reusable slots without growing: full slots are relabelled 254 and all others 128,
     * then each 254 entry is placed again along its own probe path.
     */
    private fun rehashInPlace() {
        val controlBytes = this.controlBytes
        val capacityMask = this.capacityMask
        val keys = this.keys
        val values = this.values
        val trailingControlWordCount = (capacityMask + 7) shr 3
        for (trailingControlWordIndex in 0 until trailingControlWordCount) {
            val highBits = controlBytes[trailingControlWordIndex] and ALL_HIGH_BITS
            // Per byte, a clear high bit becomes 0xFF and then 254 once bit 0 is dropped; a set
            // high bit becomes 0x7F+1 = 128, with no carry between bytes.
            controlBytes[trailingControlWordIndex] = (highBits.inv() + (highBits ushr 7)) and ALL_BUT_LOW_BITS
        }
        val sentinelIndex = controlBytes.size - 1
        val trailingWordIndex = sentinelIndex - 1
        // Restores the sentinel in the top byte of the second-to-last word, which the conversion
        // overwrote; the next statement refreshes the copy word from word 0.
        controlBytes[trailingWordIndex] = controlBytes[trailingWordIndex] and 72057594037927935L or -72057594037927936L
        controlBytes[sentinelIndex] = controlBytes[0]

        var slotIndex = 0
        while (slotIndex != capacityMask) {
            val controlWordIndex = slotIndex shr 3
            val shift = (slotIndex and 7) shl 3
            val control = (controlBytes[controlWordIndex] shr shift) and 255L
            if (control == 128L || control != 254L) {
                slotIndex++
                continue
            }
            val key = keys[slotIndex]
            val hashCode = (key?.hashCode() ?: 0) * -862048943
            val spreadHash = hashCode xor (hashCode shl 16)
            val targetIndex = findFirstEmptySlot(spreadHash ushr 7)
            val initialGroup = (spreadHash ushr 7) and capacityMask
            // Offsets count groups of eight from the probe start; if the entry and the first free
            // slot share a group, the entry stays and only gets its fingerprint back.
            val currentOffset = ((slotIndex - initialGroup) and capacityMask) / 8
            val targetOffset = ((targetIndex - initialGroup) and capacityMask) / 8
            val tag = (spreadHash and 127).toLong()

            if (targetOffset == currentOffset) {
                controlBytes[controlWordIndex] =
                    ((tag shl shift) or (controlBytes[controlWordIndex] and (255L shl shift).inv())).toLong()
                controlBytes[controlBytes.size - 1] = controlBytes[0] and 72057594037927935L or Long.MIN_VALUE
            } else {
                val targetControlWordIndex = targetIndex shr 3
                val targetShift = (targetIndex and 7) shl 3
                val targetControl = (controlBytes[targetControlWordIndex] shr targetShift) and 255L
                // An empty target takes the entry and frees the old slot; a 254 target holds
                // another waiting entry, so the two entries are swapped.
                if (targetControl == 128L) {
                    controlBytes[targetControlWordIndex] =
                        ((tag shl targetShift) or (controlBytes[targetControlWordIndex] and (255L shl targetShift).inv())).toLong()
                    controlBytes[controlWordIndex] =
                        ((controlBytes[controlWordIndex] and (255L shl shift).inv()) or (128L shl shift)).toLong()
                    keys[targetIndex] = keys[slotIndex]
                    keys[slotIndex] = null
                    values[targetIndex] = values[slotIndex]
                    values[slotIndex] = 0f
                } else {
                    controlBytes[targetControlWordIndex] =
                        ((tag shl targetShift) or (controlBytes[targetControlWordIndex] and (255L shl targetShift).inv())).toLong()

                    val tmpKey = keys[targetIndex]
                    keys[targetIndex] = keys[slotIndex]
                    keys[slotIndex] = tmpKey

                    val tmpValue = values[targetIndex]
                    values[targetIndex] = values[slotIndex]
                    values[slotIndex] = tmpValue

                    // The swapped-in entry must be examined again at this slot
                    slotIndex--
                }
                controlBytes[controlBytes.size - 1] = controlBytes[0] and 72057594037927935L or Long.MIN_VALUE
            }
            slotIndex++
        }

        growthLeft = ControlTables.maxSizeFor(this.capacityMask) - size
    }

    /**
     * Returns the first slot on the path from startIndex whose control is 128 or 254, testing
     * eight slots per step and moving on by 8, then 16, then 24 slots.
     */
    fun findFirstEmptySlot(startIndex: Int): Int {
        var index = startIndex and capacityMask
        var stride = 0
        while (true) {
            val chunkIndex = index shr 3
            val shift = (index and 7) shl 3
            val controlByteChunk = ((controlBytes[chunkIndex + 1] shl (64 - shift)) and ((-shift.toLong()) shr 63)) or (controlBytes[chunkIndex] ushr shift)
            val emptySlotsMask = controlByteChunk and ((controlByteChunk.inv() shl 7) and ALL_HIGH_BITS)
            if (emptySlotsMask != 0L) {
                return (index + (java.lang.Long.numberOfTrailingZeros(emptySlotsMask) shr 3)) and capacityMask
            }
            stride += 8
            index = (index + stride) and capacityMask
        }
    }
}
