package unnamed

/**
 * Read side of an open-addressing map from object keys to floats. [controlBytes] holds one
 * control byte per slot, eight per Long (below 128 a full slot with 7 hash bits), [keys] and
 * [values] hold the entries and [capacityMask] is the slot count, one less than a power of two.
 */
abstract class ObjectFloatTable {
    @JvmField
    var controlBytes: LongArray = ControlTables.EMPTY_CONTROL

    @JvmField
    var keys: Array<Any?> = EmptyTables.EMPTY_OBJECTS

    @JvmField
    var values: FloatArray = FloatArrays.EMPTY

    @JvmField
    var capacityMask: Int = 0

    @JvmField
    var size: Int = 0

    /** The slot that holds [key], or -1 when the map has no such key. */
    fun findIndex(key: Any?): Int {
        val hash = (key?.hashCode() ?: 0) * -862048943
        val spreadHash = hash xor (hash shl 16)
        val fingerprint = spreadHash and 127
        val mask = capacityMask
        var group = (spreadHash ushr 7) and mask
        var stride = 0
        while (true) {
            val chunkIndex = group shr 3
            val shift = (group and 7) shl 3
            val controlWord = (controlBytes[chunkIndex] ushr shift) or
                ((controlBytes[chunkIndex + 1] shl (64 - shift)) and ((-shift.toLong()) shr 63))
            val match = controlWord xor (fingerprint.toLong() * 0x0101010101010101L)
            var matchBits = (match - 0x0101010101010101L) and match.inv() and -0x7f7f7f7f7f7f7f80L
            while (matchBits != 0L) {
                val index = (group + (java.lang.Long.numberOfTrailingZeros(matchBits) shr 3)) and mask
                if (keys[index] == key) return index
                matchBits = matchBits and (matchBits - 1)
            }
            // An empty byte in the group ends the probe chain.
            if ((controlWord and (controlWord.inv() shl 6) and -0x7f7f7f7f7f7f7f80L) != 0L) return -1
            stride += 8
            group = (group + stride) and mask
        }
    }
}

fun StringFloatMap.put(key: String, value: Float) = insert(key, value)
