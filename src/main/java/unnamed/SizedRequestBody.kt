package unnamed

import java.io.FileNotFoundException
import java.io.InputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/** An upload body of known [size] whose bytes [open] streams anew on each write; [open] gives an InputStream or null. */
class SizedRequestBody(private val size: Long, private val open: () -> Any?) : RequestBody() {
    override fun contentType(): MediaType? = null

    override fun contentLength(): Long = size

    override fun writeTo(sink: BufferedSink) {
        val input = open() as InputStream? ?: throw FileNotFoundException("upload source is gone")
        input.source().use { sink.writeAll(it) }
    }
}

/** Opens a local [file] for an upload body (kinds 2 and 3: file:// Uris and plain paths). */
class FileSourceProvider(private val file: java.io.File, private val kind: Int) : () -> InputStream? {
    override fun invoke(): InputStream? = file.inputStream()
}
