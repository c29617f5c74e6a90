/*
 * Streams a dlink, with a token appended, over HTTP and stores the bytes as an image row in
 * MediaStore under Pictures/Selrotec, returning the row's content Uri. A name without an extension
 * gets one from the MIME type. On Android Q and later the row stays pending until the write ends.
 * Any write failure deletes the row and rethrows. Progress goes to onProgress as a non-decreasing
 * fraction, or as -1 when the size is unknown.
 */
package com.selrotec.data.remote.baidu

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import okhttp3.Request
import okio.Buffer
import unnamed.BufferedSinkWriter
import unnamed.DebugLog
import unnamed.MspHelper
import unnamed.SinkFactory

/**
 * 下载直链并保存到 MediaStore（Pictures/Selrotec）。
 */
internal suspend fun BaiduNetdiskService.saveDlinkToMediaStore(
    displayName: String,
    dlink: String,
    context: Context,
    onProgress: ((Float) -> Unit)?
): Uri {
    DebugLog.logDebug("⬇️ [downloadDlinkToMediaStore] Starting: ", displayName, "BaiduNetdisk")
    // Every request uses the token-appended link, never the bare dlink.
    val authenticatedDlink = authService.appendToken(dlink)

    val request = Request.Builder()
        .url(authenticatedDlink)
        .header("User-Agent", "pan.baidu.com")
        .header("Referer", "https://pan.baidu.com/")
        .get()
        .build()

    // use closes the response on every path, including the HTTP error throws below.
    okHttpClient.newCall(request).execute().use { response ->
        if (!response.isSuccessful) {
            Log.e("BaiduNetdisk", "❌ [downloadDlinkToMediaStore] HTTP error: ${response.code}")
            throw BaiduNetdiskException.HttpError(response.code)
        }

        // A null body is reported as an HTTP error carrying the same status code.
        val body = response.body ?: throw BaiduNetdiskException.HttpError(response.code)
        // OkHttp gives -1 when the length is unknown, which switches progress to the else branch
        // below.
        val totalBytes = body.contentLength()
        val mimeType = guessMimeType(displayName) ?: "image/jpeg"
        
        val resolver = context.contentResolver
        // Any dot counts as an extension, so "a.b" is kept as is, while "photo" becomes
        // "photo.jpg" when getFileExtension returns null.
        val fileName = if (!displayName.contains(".")) {
            val ext = MspHelper.getFileExtension(mimeType) ?: "jpg"
            "$displayName.$ext"
        } else {
            displayName
        }

        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            // On Q and later the row is placed by RELATIVE_PATH and marked pending while it is
            // written. Older versions need an absolute path in DATA, so the folder is created
            // first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Selrotec")
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            } else {
                val picturesDir = java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Selrotec")
                if (!picturesDir.exists()) picturesDir.mkdirs()
                @Suppress("DEPRECATION")
                put(MediaStore.MediaColumns.DATA, java.io.File(picturesDir, fileName).absolutePath)
            }
        }

        // If insert returns null, the call ends before any body bytes are read.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw BaiduNetdiskException.MediaStoreInsertFailed

        try {
            (resolver.openOutputStream(uri) ?: throw BaiduNetdiskException.MediaStoreWriteFailed).use { outputStream ->
                val source = body.source()
                val sink = SinkFactory.sink(outputStream)
                val bufferedSink = BufferedSinkWriter(sink)
                val buffer = Buffer()
                
                var totalRead = 0L
                // Starting at -0.01 lets the first chunk pass the 0.01 step test even at 0%,
                // because 0 - (-0.01) = 0.01.
                var lastReportedProgress = -0.01f
                var lastMonotonicProgress = -0.01f
                var lastReportTime = System.currentTimeMillis()
                val updateInterval = 1000L

                while (true) {
                    // Each read takes at most 16384 bytes; -1 marks the end of the stream.
                    val bytesRead = source.read(buffer, 16384)
                    if (bytesRead == -1L) break

                    bufferedSink.write(buffer, bytesRead)
                    totalRead += bytesRead

                    val now = System.currentTimeMillis()
                    val timeElapsed = now - lastReportTime

                    if (totalBytes > 0) {
                        val calculatedProgress = totalRead.toFloat() / totalBytes.toFloat()
                        // 进度只增不减，取最大值
                        val finalProgress = maxOf(calculatedProgress.coerceIn(0f, 1f), lastMonotonicProgress)

                        // Reports after a gain of at least one point, after a full second, or once
                        // all bytes are in. For example, 1 MB of 10 MB gives 0.1, which is
                        // reported if the last value was 0.08.
                        val shouldReport = (finalProgress - lastReportedProgress >= 0.01f) ||
                                           (timeElapsed >= updateInterval) ||
                                           (totalRead >= totalBytes)

                        if (shouldReport) {
                            val calculatedPercent = (calculatedProgress * 100).toInt()
                            val finalPercent = (finalProgress * 100).toInt()

                            Log.d(
                                "DownloadProgress",
                                "⬇️ [下载层-MediaStore] 进度=$finalPercent% ($totalRead/$totalBytes bytes, 计算进度=$calculatedPercent%, 安全进度=$finalPercent%)"
                            )
                            // coerceIn keeps the value at or below 1 even if the body runs longer
                            // than contentLength.
                            onProgress?.invoke(finalProgress)
                            lastMonotonicProgress = finalProgress
                            lastReportedProgress = finalProgress
                            lastReportTime = now
                        }
                    } else {
                        if (timeElapsed >= updateInterval) {
                            // With no known size, -1 is sent at most once per second instead of a
                            // fraction.
                            onProgress?.invoke(-1.0f)
                            lastReportTime = now
                        }
                    }
                }
                // The flush runs inside use, before outputStream is closed.
                bufferedSink.flush()
            }
            // The pending flag is cleared only after the stream is closed and flushed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
            }
            Log.d("BaiduNetdisk", "✅ [downloadDlinkToMediaStore] Successfully saved to: $uri")
        } catch (e: Exception) {
            Log.e("BaiduNetdisk", "❌ [downloadDlinkToMediaStore] Failed to write stream", e)
            // Removes the partially written row so a failed download leaves no entry, then
            // rethrows the same exception.
            resolver.delete(uri, null, null)
            throw e
        }

        return uri
    }
}
