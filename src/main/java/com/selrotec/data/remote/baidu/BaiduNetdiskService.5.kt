package com.selrotec.data.remote.baidu

import android.content.Context
import android.util.Log
import com.selrotec.data.remote.auth.BaiduAuthService
import com.google.gson.Gson
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Buffer
import okio.buffer
import okio.sink

/**
 * 百度网盘 API 客户端。
 */
@Singleton
class BaiduNetdiskService @Inject internal constructor(
    private val authService: BaiduAuthService,
    private val okHttpClient: OkHttpClient
) {

    companion object {
        /**
         * 判断 errno 是否表示认证失败（token 类错误）。
         */
        fun isAuthErrno(errno: Int): Boolean = errno == -6 || errno == 110 || errno == 111
    }

    /**
     * 流式下载响应体到目标文件（支持断点续传）。
     *
     * @param request 带 token 的完整请求
     * @param targetFile 目标文件
     * @param onProgress 进度回调（可选）
     * @param onFailure 错误回调（可选）
     * @param resumeMode 是否追加写入（断点续传模式下为 true）
     * @param onFailureDetailed 详细失败回调（可选）
     * @return 是否下载成功
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun downloadResponseToFile(
        request: Request,
        targetFile: File,
        onProgress: ((Float) -> Unit)? = null,
        onFailure: ((String) -> Unit)? = null,
        resumeMode: Boolean = false,
        onFailureDetailed: ((String) -> Unit)? = null
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            okHttpClient.newCall(request).execute().use { response ->
                // 服务器不支持续传（返回200而非206）时，删除已有文件重新开始
                if (resumeMode && response.code == 200) {
                    // A 200 reply to a resume request carries the whole file, so the partial file
                    // is dropped first. The append sink opened below then starts from an empty
                    // file.
                    targetFile.delete()
                }

                if (!response.isSuccessful) {
                    onFailure?.invoke("http_${response.code}")
                    onFailureDetailed?.invoke("http_${response.code}")
                    return@withContext false
                }

                val body = response.body
                if (body == null) {
                    onFailure?.invoke("null_body")
                    onFailureDetailed?.invoke("null_body")
                    return@withContext false
                }

                val totalLength = body.contentLength()
                val source = body.source()
                val rawSink = if (resumeMode) targetFile.sink(true) else targetFile.sink()
                val sdir = rawSink
                val sink = sdir.buffer()

                try {
                    // 先 peek 前几字节检测是否为 JSON 错误
                    val isJson = source.peek().use { peek ->
                        peek.request(20) &&
                            peek.readUtf8(peek.buffer.size.coerceAtMost(100L)).trim().startsWith("{\"errno\"")
                    }
                    // Some failures come back as a successful HTTP reply whose body is a JSON
                    // error object. The peek reads up to 100 bytes without consuming them, so a
                    // normal body still reaches the file intact.
                    if (isJson) {
                        val body = source.readUtf8()
                        val err = runCatching { Gson().fromJson(body, BaiduFileApiError::class.java) }.getOrNull()
                        // errno falls back to 0 when the body is not valid JSON for the error
                        // type.
                        throw BaiduNetdiskException.ServerError(err?.errno ?: 0, err?.errmsg ?: "JSON in Body")
                    }

                    val buffer = Buffer()
                    var bytesRead: Long
                    var totalBytesRead = 0L
                    var lastLogTime = System.currentTimeMillis()
                    // Starting just below zero lets the first chunk report even at 0%, because 0 -
                    // (-0.01) meets the 1% threshold.
                    var lastDownloadProgress = -0.01f
                    var lastLoggedProgress = -0.01f
                    val progressThreshold = 0.01f  // 1%
                    val logInterval = 1000L  // 每秒最多 log 1 次

                    while (source.read(buffer, 8192L * 2).also { bytesRead = it } != -1L) {
                        sink.write(buffer, bytesRead)
                        totalBytesRead += bytesRead

                        val now = System.currentTimeMillis()
                        if (totalLength > 0) {
                            val currentProgress = totalBytesRead.toFloat() / totalLength.toFloat()
                            // 进度单调递增 — 用 max 保护
                            val safeProgress = maxOf(currentProgress.coerceIn(0f, 1f), lastDownloadProgress)
                            // Reports when progress moved at least 1%, when a second has passed,
                            // or on the final chunk. For example, 5 MB of 100 MB is reported as
                            // 0.05.
                            if (safeProgress - lastLoggedProgress >= progressThreshold
                                || now - lastLogTime >= logInterval
                                || totalBytesRead >= totalLength
                            ) {
                                val safePct = (safeProgress * 100f).toInt()
                                val rawPct = (currentProgress * 100f).toInt()
                                Log.d("DownloadProgress",
                                    "⬇️ [下载层] 进度=${safePct}% (${totalBytesRead}/$totalLength bytes, " +
                                    "计算进度=${rawPct}%, 安全进度=${safePct}%)")
                                onProgress?.invoke(safeProgress)
                                lastDownloadProgress = safeProgress
                                lastLoggedProgress = safeProgress
                                lastLogTime = now
                            }
                        } else {
                            // 未知文件大小时，按时间间隔上报不确定进度（-1f）
                            if (now - lastLogTime >= logInterval) {
                                // -1f means progress is indeterminate because the server sent no
                                // Content-Length.
                                onProgress?.invoke(-1f)
                                lastLogTime = now
                            }
                        }
                    }
                    sink.flush()

                    // 校验下载字节数与服务器声明的 Content-Length 一致
                    if (totalLength > 0 && totalBytesRead != totalLength) {
                        onFailure?.invoke("truncated_${totalBytesRead}/${totalLength}")
                        onFailureDetailed?.invoke("truncated_${totalBytesRead}/${totalLength}")
                        return@withContext false
                    }

                    true
                } finally {
                    sink.close()
                    source.close()
                }
            }
        } catch (e: Exception) {
            // Server errors are passed to the caller as exceptions, not as false. Only onFailure
            // sees them; onFailureDetailed does not.
            if (e is BaiduNetdiskException) {
                val errno = (e as? BaiduNetdiskException.ServerError)?.errno ?: 0
                onFailure?.invoke("baidu_errno_$errno")
                throw e
            }
            // Other exceptions are reduced to a short reason, with the message capped at 200
            // characters, and the method returns false.
            onFailure?.invoke("${e.javaClass.simpleName}: ${e.message?.take(200) ?: "null"}")
            false
        }
    }

    /**
     * 下载缩略图到内部存储的缓存目录。
     *
     * 优先使用缩略图链接，如果不可用则使用默认 dlink。
     * 缩略图缓存在 context.cacheDir/thumbnails/ 目录下。
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun downloadThumbnailToInternalStorage(
        context: Context,
        fsid: Long,
        dlink: String?,
        thumbUrls: List<String>,
        sourceFileName: String? = null
    ): File? = downloadThumbnailToInternalStorageLocked(
        context = context,
        fsid = fsid,
        dlink = dlink,
        thumbUrls = thumbUrls,
        sourceFileName = sourceFileName
    )

    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun downloadThumbnailToInternalStorageLocked(
        context: Context,
        fsid: Long,
        dlink: String?,
        thumbUrls: List<String>,
        sourceFileName: String? = null
    ): File? = withContext(Dispatchers.IO) {
        try {
            val thumbnailsDir = File(context.cacheDir, "thumbnails")
            if (!thumbnailsDir.exists()) {
                thumbnailsDir.mkdirs()
            }

            // 对文件名做 URL 安全处理
            val encodedFileName = sourceFileName?.let { sanitizeUrlSegment(it)  } ?: "file_$fsid"
            val thumbnailFile = File(thumbnailsDir, encodedFileName)

            // 如果文件已存在，验证完整性后再复用
            if (thumbnailFile.exists()) {
                // A cached file is reused only when it passes the check. Otherwise it is deleted
                // and downloaded again.
                if (isLikelyCachedThumbFile(thumbnailFile.absolutePath)) {
                    return@withContext thumbnailFile
                }
                // 文件不完整或损坏，删除后走下载
                thumbnailFile.delete()
            }

            // 优先使用缩略图链接，其次使用 dlink
            val downloadUrl = thumbUrls.firstOrNull() ?: dlink

            if (downloadUrl == null) {
                return@withContext null
            }

            // The Boolean result is not used here. The file check below decides the outcome, and a
            // failed file is removed.
            downloadToFile(downloadUrl, thumbnailFile, null)

            // 验证下载完整性
            if (isLikelyCachedThumbFile(thumbnailFile.absolutePath)) {
                thumbnailFile
            } else {
                thumbnailFile.delete()
                null
            }
        } catch (e: Exception) {
            // Any failure, including a server error thrown by the download, yields null.
            null
        }
    }

    /**
     * 下载文件到本地目标。
     * 自动附加 token 并流式写入文件。
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun downloadToFile(
        downloadUrl: String,
        targetFile: File,
        onProgress: ((Float) -> Unit)?
    ): Boolean {
        val urlWithToken = authService.appendToken(downloadUrl)
        val request = Request.Builder()
            .url(urlWithToken)
            .build()

        return downloadResponseToFile(request, targetFile, onProgress)
    }

}
