package unnamed

/** Frame size texts of rolls. */
object FrameSizeParser {
    /** The trimmed size with runs of spaces collapsed; "" for none. */
    fun normalize(frameSize: String?): String = frameSize?.trim()?.replace(Regex("\\s+"), " ").orEmpty()
}
