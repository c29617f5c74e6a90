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
        OkHttpClient().newCall(request).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code}")
            val total = body.contentLength()
            val partial = File(target.path + ".part")
            body.byteStream().use { input ->
                partial.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var done = 0L
                    var lastPercent = -1
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        val percent = if (total > 0) (done * 100 / total).toInt() else -1
                        if (percent != lastPercent) {
                            lastPercent = percent
                            emit(LoadFailedEvent(percent))
                        }
                    }
                }
            }
            if (!partial.renameTo(target)) throw IOException("cannot move ${partial.name}")
        }
        emit(ApkSuccess(target))
    }.flowOn(Dispatchers.IO)
}
