package unnamed

// Yields the four-character code at offset 8, then every four-byte code from offset 16 up to [end].
internal fun fourCcSequence(data: ByteArray, end: Int): Sequence<String> = sequence {
    yield(String(data, 8, 4, Charsets.US_ASCII).lowercase())
    var i = 16
    // A trailing partial code is skipped: end 20 yields offset 16, but end 19 yields nothing more.
    while (i + 4 <= end) {
        yield(String(data, i, 4, Charsets.US_ASCII).lowercase())
        i += 4
    }
}
