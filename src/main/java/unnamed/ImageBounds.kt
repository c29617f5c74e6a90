package unnamed

import java.io.InputStream

/** Image size read from the header only. */
object ImageBounds {
    /** Width to height, or null when [stream] is not a decodable image. */
    fun read(stream: InputStream): Pair<Int, Int>? = ContactSheetRender.readImageBounds(stream)
}
