package unnamed

/**
 * A named marker object compared by identity (state markers such as NO_VALUE or NO_OWNER).
 */
class OwnerKey(@JvmField val symbol: String, @JvmField val kind: Byte) {
    override fun toString(): String = "<$symbol>"
}
