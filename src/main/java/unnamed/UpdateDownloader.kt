package unnamed

import android.content.Context
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request

/** Downloads an app update's APK into the cache, reporting progress in percent (-1 while connecting). */
object UpdateDownloader {
    fun download(context: Context, versionCode: Int, url: String, versionName: String, token: String?): Flow<UiEvent> = flow {
        val target = File(File(context.cacheDir, "updates").apply { mkdirs() }, "selrotec-$versionName-$versionCode.apk")
        emit(LoadFailedEvent(-1))
        val request = Request.Builder().url(url).apply { if (!token.isNullOrBlank()) header("Authorization", "Bearer $token") }.build()
        fetch(request, target, "", -1) { percent, _, _ -> emit(LoadFailedEvent(percent)) }
        emit(ApkSuccess(target))
    }.flowOn(Dispatchers.IO)

    /**
     * Fetches [request] into [target] through a ".part" file beside it, calling [onProgress] with the
     * percent done (-1 while the size is unknown), the bytes done and the total whenever the percent
     * changes from [lastPercent]. Failures throw an IOException whose message starts with [prefix].
     */
    internal inline fun fetch(request: Request, target: File, prefix: String, lastPercent: Int, onProgress: (Int, Long, Long) -> Unit) {
        val partial = File(target.path + ".part")
        OkHttpClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("${prefix}HTTP ${response.code}")
            val body = response.body ?: throw IOException("${prefix}empty body")
            val total = body.contentLength()
            body.byteStream().use { input ->
                partial.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var done = 0L
                    var last = lastPercent
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        val percent = if (total > 0) (done * 100 / total).toInt() else -1
                        if (percent != last) {
                            last = percent
                            onProgress(percent, done, total)
                        }
                    }
                }
            }
        }
        if (!partial.renameTo(target)) throw IOException("${prefix}cannot move ${partial.name}")
    }
}
