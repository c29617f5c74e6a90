package unnamed

/** The standard Base64 alphabet, as bytes to encode with and as a table from byte to 6-bit value (-1 for others). */
object Base64Alphabet {
    val encodeChars: ByteArray = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toByteArray(Charsets.US_ASCII)
    val decodeValues: IntArray = IntArray(256) { -1 }.also { table ->
        encodeChars.forEachIndexed { index, c -> table[c.toInt()] = index }
        table['='.code] = -2
    }
}
