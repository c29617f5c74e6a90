package unnamed

import android.content.Context
import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads an update APK to cache/apk_updates, showing its progress in a notification. When the
 * file's version is the expected one, the install notification is shown and the file's path is
 * emitted; otherwise the file is deleted and null is emitted.
 */
class ApkDownloadLambda(
    private val updateUrl: String,
    private val localFileNamePrefix: String,
    private val userAgent: String,
    private val context: Context,
    private val expectedVersionCode: Int?,
    continuation: Any?,
) : suspend (FlowCollector<String?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<String?>) {
        val dir = File(context.cacheDir, "apk_updates").apply { mkdirs() }
        val target = File(dir, "$localFileNamePrefix${expectedVersionCode ?: ""}.apk")
        val partial = File(dir, "${target.name}.part")
        val request = Request.Builder()
            .url(UpdateManager.appendVersionCacheKey(updateUrl, expectedVersionCode))
            .header("User-Agent", userAgent)
            .build()
        OkHttpClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Update download failed: HTTP ${response.code}")
            val body = response.body ?: throw IOException("Update download failed: empty body")
            val total = body.contentLength()
            body.byteStream().use { input ->
                partial.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var done = 0L
                    var lastProgress = Int.MIN_VALUE
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        // -1 while the total size is unknown.
                        val progress = if (total > 0) (done * 100 / total).toInt() else -1
                        if (progress != lastProgress) {
                            lastProgress = progress
                            UpdateManager.showDownloadProgress(context, progress, done, total)
                        }
                    }
                }
            }
        }
        if (!partial.renameTo(target)) throw IOException("Update download failed: cannot move ${partial.name}")
        if (expectedVersionCode != null && UpdateManager.getApkVersionCode(context, target) != expectedVersionCode.toLong()) {
            target.delete()
            collector.emit(null)
            return
        }
        UpdateManager.showInstallNotification(context, target)
        collector.emit(target.absolutePath)
    }
}
