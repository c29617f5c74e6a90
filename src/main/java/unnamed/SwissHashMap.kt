/*
 * Stores a map by open addressing: keys and values are parallel arrays indexed by slot, and one
 * control byte per slot records its state. Lookups hash the key, use the low seven bits as a token
 * and the higher bits as a start slot, then test eight control bytes at once and compare only the
 * keys that match. containsValue, equals, hashCode and toString share one walk over the control
 * words that visits the full slots. The lateinit arrays are never assigned here and must be set
 * before any method other than isEmpty runs.
 */
package unnamed

abstract class SwissHashMap {
    // One control byte per slot, packed eight to a long; a byte below 0x80 marks a full slot.
    lateinit var control: LongArray
    lateinit var keys: Array<Any?>
    lateinit var values: Array<Any?>

    /**
     * Every probe index is ANDed with mask, so probing wraps within the slot range it allows.
     */
    @JvmField
    var mask: Int = 0

    @JvmField
    var size: Int = 0

    operator fun contains(key: Any?): Boolean {
        val hash = key.hashCode()
        val hash2 = hash * -862048943
        // The token uses bits 0–6 and the start slot bits 7 and up, so the two draw on different
        // parts of the hash.
        val h = hash2 xor hash2.shl(16)
        val token = h and 0x7f
        val mask = this.mask
        var i = h.ushr(7) and mask
        var step = 0

        // Probes groups of eight control bytes for the key's 7-bit hash token.
        while (true) {
            // Reads eight bytes starting at slot i even when i is not a multiple of eight: i = 13
            // takes word 1 shifted right by 40 bits plus word 2 shifted left by 24. control must
            // have a word beyond the last group for this read.
            val block1 = control[i shr 3].ushr((i and 0x7).shl(3))
            val block2 = control[(i shr 3) + 1].shl(64 - ((i and 0x7).shl(3))) and
                    (-((i and 0x7).shl(3)).toLong() shr 63)
            val block = block1 or block2
            // XOR with the token copied into every byte leaves a zero byte wherever a control byte
            // equals the token. The next line sets the high bit of each zero byte, and borrows can
            // flag extra bytes, which is why keys are still compared.
            var match = token.toLong() * 0x0101010101010101L xor block
            match = match.inv() and (match - 0x0101010101010101L) and -0x7f7f7f7f7f7f7f80L
            while (match != 0L) {
                // The lowest flagged bit divided by eight is the byte offset inside the group.
                val index = (i + (java.lang.Long.numberOfTrailingZeros(match) shr 3)) and mask
                if (keys[index] == key) return true
                match = match and (match - 1)
            }
            // Probing stops at a group holding a byte with bit 7 set and bit 1 clear; otherwise
            // the stride grows by eight, giving offsets 8, 24, 48 from the start.
            if ((block and (block.inv() shl 6) and -0x7f7f7f7f7f7f7f80L) != 0L) return false
            i = (i + (step + 8)) and mask
            step += 8
        }
    }

    fun containsKey(key: Any?): Boolean {
        val hash = key.hashCode()
        val hash2 = hash * -862048943
        val h = hash2 xor hash2.shl(16)
        val token = h and 0x7f
        val mask = this.mask
        var i = h.ushr(7) and mask
        var step = 0

        while (true) {
            val block1 = control[i shr 3].ushr((i and 0x7).shl(3))
            val block2 = control[(i shr 3) + 1].shl(64 - ((i and 0x7).shl(3))) and
                    (-((i and 0x7).shl(3)).toLong() shr 63)
            val block = block1 or block2
            var match = token.toLong() * 0x0101010101010101L xor block
            match = match.inv() and (match - 0x0101010101010101L) and -0x7f7f7f7f7f7f7f80L
            while (match != 0L) {
                val index = (i + (java.lang.Long.numberOfTrailingZeros(match) shr 3)) and mask
                if (keys[index] == key) return true
                match = match and (match - 1)
            }
            if ((block and (block.inv() shl 6) and -0x7f7f7f7f7f7f7f80L) != 0L) return false
            i = (i + (step + 8)) and mask
            step += 8
        }
    }

    fun containsValue(value: Any?): Boolean {
        var c = 0
        val last = control.size - 2
        while (c <= last) {
            var g = control[c]
            // Skips a word whose bytes all have bit 7 set and bit 0 clear, since such a word holds
            // no full slot.
            if (g.inv().shl(7) and g and -0x7f7f7f7f7f7f7f80L != -0x7f7f7f7f7f7f7f80L) {
                // (c - last).inv() is negative only when c equals last, so range is 7 on the last
                // word and 8 elsewhere; slot index is c * 8 + i.
                val range = 8 - (c - last).inv().ushr(31)
                for (i in 0 until range) {
                    if (g and 0xffL < 0x80 && value == values[(c shl 3) + i]) return true
                    g = g shr 8
                }
                if (range != 8) return false
            }
            if (c == last) return false
            c++
        }
        return false
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value.
     */
    operator fun get(key: Any?): Any? {
        val hash = key.hashCode()
        val hash2 = hash * -862048943
        val h = hash2 xor hash2.shl(16)
        val token = h and 0x7f
        val mask = this.mask
        var i = h.ushr(7) and mask
        var step = 0

        while (true) {
            val block1 = control[i shr 3].ushr((i and 0x7).shl(3))
            val block2 = control[(i shr 3) + 1].shl(64 - ((i and 0x7).shl(3))) and
                    (-((i and 0x7).shl(3)).toLong() shr 63)
            val block = block1 or block2
            var match = token.toLong() * 0x0101010101010101L xor block
            match = match.inv() and (match - 0x0101010101010101L) and -0x7f7f7f7f7f7f7f80L
            while (match != 0L) {
                val index = (i + (java.lang.Long.numberOfTrailingZeros(match) shr 3)) and mask
                if (keys[index] == key) return values[index]
                match = match and (match - 1)
            }
            if ((block and (block.inv() shl 6) and -0x7f7f7f7f7f7f7f80L) != 0L) return null
            i = (i + (step + 8)) and mask
            step += 8
        }
    }

    fun isEmpty(): Boolean = size == 0

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SwissHashMap) return false
        if (other.size != size) return false
        val keys: Array<Any?> = this.keys
        val values: Array<Any?> = this.values
        var c = 0
        val last = control.size - 2
        while (c <= last) {
            var g = control[c]
            if (g.inv().shl(7) and g and -0x7f7f7f7f7f7f7f80L != -0x7f7f7f7f7f7f7f80L) {
                val s = 8 - (c - last).inv().ushr(31)
                for (i in 0 until s) {
                    if (g and 0xffL < 0x80) {
                        val key = keys[(c shl 3) + i]
                        val value = values[(c shl 3) + i]
                        // other[key] alone cannot tell a null value from a missing key, so
                        // containsKey settles the case.
                        if (value == null) {
                            val matches = other[key]
                            val contains = other.containsKey(key)
                            if (matches != null || !contains) return false
                        } else if (value != other[key]) return false
                    }
                    g = g shr 8
                }
                if (s != 8) return true
            }
            if (c == last) return true
            c++
        }
        return true
    }

    override fun hashCode(): Int {
        val keys: Array<Any?> = this.keys
        val values: Array<Any?> = this.values
        var h = 0
        var c = 0
        val last = control.size - 2
        while (c <= last) {
            var g = control[c]
            if (g.inv().shl(7) and g and -0x7f7f7f7f7f7f7f80L != -0x7f7f7f7f7f7f7f80L) {
                val range = 8 - (c - last).inv().ushr(31)
                for (i in 0 until range) {
                    if (g and 0xffL < 0x80) {
                        // Each entry adds key hash XOR value hash, so the sum does not depend on
                        // slot order; a null key or value contributes 0.
                        h += keys[(c shl 3) + i].hashCode() xor
                            values[(c shl 3) + i].hashCode()
                    }
                    g = g shr 8
                }
                if (range != 8) return h
            }
            if (c == last) return h
            c++
        }
        return h
    }

    override fun toString(): String {
        if (isEmpty()) return "{}"
        val stringBuilder = StringBuilder().append('{')
        val keys: Array<Any?> = this.keys
        val values: Array<Any?> = this.values
        var s = 0
        var c = 0
        val last = control.size - 2
        while (c <= last) {
            var g = control[c]
            if (g.inv().shl(7) and g and -0x7f7f7f7f7f7f7f80L != -0x7f7f7f7f7f7f7f80L) {
                val range = 8 - (c - last).inv().ushr(31)
                for (i in 0 until range) {
                    if (g and 0xffL < 0x80) {
                        val key = keys[(c shl 3) + i]
                        val value = values[(c shl 3) + i]
                        // Printing (this) for a self-reference stops endless recursion.
                        val keyRepr = if (key === this) "(this)" else key
                        stringBuilder.append(keyRepr)
                        stringBuilder.append("=")
                        val valueRepr = if (value === this) "(this)" else value
                        stringBuilder.append(valueRepr)
                        // A separator follows only while fewer than size entries are written, so
                        // no trailing comma appears.
                        s++
                        if (s < size) stringBuilder.append(", ")
                    }
                    g = g shr 8
                }
                if (range != 8) {
                    stringBuilder.append('}')
                    return stringBuilder.toString()
                }
            }
            if (c == last) break
            c++
        }
        stringBuilder.append('}')
        return stringBuilder.toString()
    }
}
