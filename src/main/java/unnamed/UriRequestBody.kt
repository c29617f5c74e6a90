package unnamed

import android.net.Uri
import androidx.work.ListenableWorker
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/** Streams a content URI as an upload body of a known length, opened anew for each write. */
class UriRequestBody(
    private val mediaType: MediaType,
    private val length: Long,
    private val worker: ListenableWorker,
    private val uri: Uri,
) : RequestBody() {
    override fun contentType(): MediaType = mediaType

    override fun contentLength(): Long = length

    override fun writeTo(sink: BufferedSink) {
        val input = worker.applicationContext.contentResolver.openInputStream(uri)
            ?: throw java.io.FileNotFoundException(uri.toString())
        input.source().use { sink.writeAll(it) }
    }
}
