/*
 * Names a file format from its leading bytes for diagnostics.
 */
package unnamed

/** Names the format of a file from its first bytes, for diagnostics. */
object FileSignature {
    fun detect(length: Int, head: ByteArray): String {
        // Only the first length bytes count; past that at() returns -1, which equals no unsigned
        // byte, so a short head never matches.
        fun at(i: Int) = if (i < length) head[i].toInt() and 0xFF else -1
        fun ascii(from: Int, text: String) =
            from + text.length <= length && text.indices.all { at(from + it) == text[it].code }
        return when {
            at(0) == 0xFF && at(1) == 0xD8 && at(2) == 0xFF -> "jpeg"
            at(0) == 0x89 && ascii(1, "PNG") -> "png"
            ascii(0, "GIF8") -> "gif"
            ascii(0, "RIFF") && ascii(8, "WEBP") -> "webp"
            // The AVIF brands are tested before the bare ftyp check below, so an AVIF file is not
            // labelled heif.
            ascii(4, "ftypavif") || ascii(4, "ftypavis") -> "avif"
            ascii(4, "ftyp") -> "heif"
            at(0) == '{'.code -> "json"
            at(0) == '<'.code -> "html"
            else -> "unknown"
        }
    }
}
