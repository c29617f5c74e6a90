package unnamed

import android.util.Log
import java.io.File
import java.io.InputStream

/** Header probing of media files, and the edge-font download failure log. */
object MediaProbe {
    /** Probes [file]'s header; the declared MIME type and name only break ties. */
    fun fingerprintFile(mimeType: String?, fileName: String?, file: File): MediaFingerprint =
        SharedUtils.detectFromFile(mimeType, fileName, file)

    /** Probes the first bytes of [stream]. */
    fun fingerprintStream(stream: InputStream, mimeType: String?, fileName: String?): MediaFingerprint =
        SharedUtils.detectType(stream, mimeType, fileName)

    /**
     * Logs an edge font that could not be fetched: [stage] 4 is an HTTP error with its [code],
     * stage 2 an exception named by [error]. The url is cut to 64 characters.
     */
    fun logEdgeFontFailure(stage: Int, code: Int?, url: String, error: String?) {
        val shortUrl = if (url.length > 64) url.take(64) + "\u2026" else url
        Log.w("ContactSheetIndex", "edgeFontFetchFailed stage=$stage code=${code ?: "-"} url=$shortUrl error=${error ?: "-"}")
    }
}
