package unnamed

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.FlowCollector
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
        val request = Request.Builder()
            .url(UpdateManager.appendVersionCacheKey(updateUrl, expectedVersionCode))
            .header("User-Agent", userAgent)
            .build()
        UpdateDownloader.fetch(request, target, "Update download failed: ", Int.MIN_VALUE) { progress, done, total ->
            UpdateManager.showDownloadProgress(context, progress, done, total)
        }
        if (expectedVersionCode != null && UpdateManager.getApkVersionCode(context, target) != expectedVersionCode.toLong()) {
            target.delete()
            collector.emit(null)
            return
        }
        UpdateManager.showInstallNotification(context, target)
        collector.emit(target.absolutePath)
    }
}
