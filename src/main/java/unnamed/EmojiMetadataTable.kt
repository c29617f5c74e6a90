package unnamed

import java.nio.ByteBuffer

/** The emoji metadata block found in a font's 'meta' table: where its root table and vtable lie in [buffer]. */
class EmojiMetadataTable {
    var buffer: ByteBuffer? = null
    var tablePosition: Int = 0
    var vtableStart: Int = 0
    var vtableSize: Int = 0
}
