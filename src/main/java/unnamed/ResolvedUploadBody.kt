package unnamed

/**
 * Upload body: its length and a function that opens its stream.
 */
data class ResolvedUploadBody(
    val contentLength: Long,
    val openStream: () -> java.io.InputStream
)
