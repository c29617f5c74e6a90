package unnamed

/** Bytes with the text they were made from, when they came from text. */
class ByteBox(val bytes: ByteArray) {
    var text: String? = null
}
