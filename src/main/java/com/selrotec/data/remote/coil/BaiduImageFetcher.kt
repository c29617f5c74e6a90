/*
 * Loads images for Coil from three host families and their subdomains, and returns null for failed
 * loads. The nested Factory checks the Uri host and builds a fetcher with the URL, the auth
 * service and a named OkHttp client. fetch appends the token, runs the call on the IO dispatcher
 * and loops. A 404 whose body signals thumbnail processing retries every 2 seconds with no limit,
 * and cancel-like IOExceptions retry while one shared counter stays below 3. Checks of status,
 * body, Content-Type and a byte peek can each reject the response; on success the open body source
 * goes to Coil.
 */
package com.selrotec.data.remote.coil

import android.content.Context
import android.net.Uri
import android.util.Log
import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import com.selrotec.data.remote.auth.BaiduAuthService
import com.selrotec.data.remote.baidu.BaiduNetdiskService
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Named
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 用于加载百度网盘图片的Coil Fetcher
 *
 * 功能：
 * 1. 自动append access_token到URL
 * 2. 重试机制：网络层取消最多重试3次；缩略图处理中（31142）无限重试
 */
class BaiduImageFetcher(
    private val context: Context,
    private val url: String,
    private val authService: BaiduAuthService,
    private val okHttpClient: OkHttpClient
) : Fetcher {

    private val TAG = "BaiduImageFetcher"

    /**
     * Returns a SourceResult only on the success path. It rethrows CancellationException and
     * returns null for the coroutine going inactive and for every non-retryable failure.
     */
    override suspend fun fetch(): SourceResult? {
        // 重试机制配置 - 网络层取消最多3次 + 业务错误无限重试
        val maxNetworkRetries = 3 // 网络层取消最多重试3次
        // The same 2-second pause comes before every retry, whether it is a thumbnail retry or a
        // network retry.
        val retryDelayMs = 2000L // 重试间隔2秒
        // One counter serves both retry kinds: three thumbnail retries leave it at 3, so a later
        // cancel-like IOException fails the `< maxNetworkRetries` test and returns null.
        var networkAttempt = 0

        while (true) {
            // Checked at the top of each pass, so a cancelled caller ends even the unbounded
            // thumbnail loop; delay below also throws on cancellation.
            if (!coroutineContext.isActive) {
                Log.d(TAG, "🛑 [CANCELLED] Coroutine no longer active, exiting retry loop for $url")
                return null
            }

            try {
                // The first attempt has networkAttempt 0 and starts with no delay.
                if (networkAttempt > 0) {
                    Log.d(TAG, "🔄 [RETRY] Attempt $networkAttempt after ${retryDelayMs}ms delay")
                    delay(retryDelayMs)
                }

                Log.d(TAG, "🖼️ [FETCH START] Original URL: $url (attempt ${networkAttempt + 1})")

                // 1. 自动append access_token到URL
                val finalUrl = authService.appendToken(url)
                // 不记录查询参数，避免token出现在日志中
                Log.d(TAG, "🔗 [URL] Final URL (with token): ${finalUrl.substringBefore('?').take(200)}...")

                // 2. 构建请求
                val request = Request.Builder()
                    .url(finalUrl)
                    .build()

                // 2.1 记录请求header
                val requestHeaders = request.headers
                Log.d(TAG, "📤 [REQUEST] Headers: ${requestHeaders.size} headers")
                // Header names are compared case-insensitively, so "cookie" and "COOKIE" are
                // masked as well.
                requestHeaders.forEach { (key, value) ->
                    // 敏感header脱敏后记录
                    val displayValue = if (key.equals("Authorization", ignoreCase = true) ||
                        key.equals("Cookie", ignoreCase = true)) {
                        "[REDACTED]"
                    } else {
                        value
                    }
                    Log.v(TAG, "  $key: $displayValue")
                }

                // 3. 执行请求（在IO线程）
                val requestStartTime = System.currentTimeMillis()
                // execute() blocks the thread, so it runs on Dispatchers.IO. An IOException here
                // has no response yet and lands in the outer catch.
                val response = withContext(Dispatchers.IO) {
                    okHttpClient.newCall(request).execute()
                }

                // Covers only the call up to the response headers; reading the body happens later
                // in Coil.
                val requestDuration = System.currentTimeMillis() - requestStartTime
                // Every catch of this inner try closes the response before it returns or rethrows.
                // Only the success return leaves the response open.
                try {
                    Log.d(TAG, "📥 [RESPONSE] Status: ${response.code}, Duration: ${requestDuration}ms")
                    Log.d(TAG, "📥 [RESPONSE] Headers: ${response.headers.size} headers")

                    // 记录关键响应header
                    val contentType = response.header("Content-Type") ?: "unknown"
                    // The "unknown" fallback contains none of the substrings tested later, so it
                    // passes the type check and yields a null mimeType.
                    val contentLength = response.header("Content-Length") ?: "unknown"
                    Log.d(TAG, "  Content-Type: $contentType")
                    Log.d(TAG, "  Content-Length: $contentLength")
                    // Name matching here is case-sensitive, so a header sent as "content-type" is
                    // logged a second time.
                    response.headers.forEach { (key, value) ->
                        if (key != "Content-Type" && key != "Content-Length") {
                            Log.v(TAG, "  $key: $value")
                        }
                    }

                    // 4. 检查HTTP状态码
                    if (response.code == 404) {
                        // 4.1 错误体只读一次
                        val errorBody = response.body?.string()
                        // string() consumes the body, so the response can be closed right away,
                        // before any decision is taken.
                        response.close() // 立即关闭，释放流

                        // 4.2 检查 31142：缩略图正在拼接中，需要重试
                        if (errorBody != null) {
                            Log.w(TAG, "⚠️ [404 ERROR] Response body: ${errorBody.take(200)}")
                            // Matches the code as a number or as a quoted string, or the plain
                            // phrase.
                            val shouldRetry = errorBody.contains("\"error_code\":31142") ||
                                             errorBody.contains("\"error_code\":\"31142\"") ||
                                             errorBody.contains("thumbnail processing")

                            // continue goes back to the isActive check, and since networkAttempt
                            // is now above 0 the next pass waits 2 s.
                            if (shouldRetry) {
                            // 31142 缩略图生成中，无限重试
                            networkAttempt++
                                Log.w(TAG, "⏳ [31142] Thumbnail processing, will retry after ${retryDelayMs}ms (attempt ${networkAttempt}, infinite retry)...")
                            continue  // 无限重试，直到缩略图生成成功
                            }
                        }
                        // 4.3 其他 404 错误，不重试
                        Log.w(TAG, "❌ [ERROR] HTTP 404 for $url (not retryable)")
                        // Reached for a null body or any 404 body without the processing markers.
                        return null
                    }

                    // isSuccessful means 200–299, so for example a 500 or a 302 ends the load with
                    // no retry.
                    if (!response.isSuccessful) {
                        Log.w(TAG, "❌ [ERROR] HTTP ${response.code} for $url")
                        Log.w(TAG, "  Response message: ${response.message}")
                        response.close()
                        return null
                    }

                    // 5. 获取响应体
                    val body = response.body
                    if (body == null) {
                        Log.w(TAG, "❌ [ERROR] Empty response body for $url")
                        response.close()
                        return null
                    }

                    // OkHttp reports -1 when the length is unknown, for example with chunked
                    // transfer.
                    val contentLengthValue = body.contentLength()
                    Log.d(TAG, "📦 [BODY] Content-Length: $contentLengthValue bytes")

                    // 6.1 首先检查 Content-Type，如果是非图片类型，直接返回失败
                    val contentTypeLower = contentType.lowercase()
                    // The tests below are loose substring tests: "text/plain" and
                    // "application/json; charset=utf-8" are both rejected, while "image/png"
                    // passes.
                    Log.d(TAG, "🔍 [VALIDATE] Content-Type: $contentTypeLower")

                    // 如果Content-Type明确是非图片类型（json/html/text），不需要继续检查
                    if (contentTypeLower.contains("json") ||
                        contentTypeLower.contains("html") ||
                        contentTypeLower.contains("text")) {
                        Log.w(TAG, "❌ [ERROR] Invalid Content-Type: $contentTypeLower for $url")
                        Log.w(TAG, "  Expected image/* but got: $contentTypeLower")

                        // 如果是JSON，尝试读取内容用于调试
                        if (contentTypeLower.contains("json")) {
                            try {
                                // Reads the whole body; this is acceptable because the response is
                                // closed and discarded below.
                                val jsonContent = body.string()
                                Log.d(TAG, "📄 [ERROR BODY] First 500 chars: ${jsonContent.take(500)}")
                                // Only bodies starting with {"errno" are parsed; an errno of 0 or
                                // a failed parse is logged as an unknown JSON error.
                                if (jsonContent.trim().startsWith("{\"errno\"")) {
                                    val apiError = runCatching {
                                        // runCatching turns malformed JSON into null instead of an
                                        // exception.
                                        Gson().fromJson(jsonContent, BaiduNetdiskService.BaiduFileApiError::class.java)
                                    }.getOrNull()
                                    if (apiError != null && apiError.errno != 0) {
                                        Log.e(TAG, "❌ [BAIDU API ERROR] errno=${apiError.errno}, errmsg=${apiError.errmsg}")
                                    } else {
                                        Log.e(TAG, "❌ [UNKNOWN JSON ERROR] Body: ${jsonContent.take(200)}")
                                    }
                                } else {
                                    Log.e(TAG, "❌ [UNEXPECTED JSON] Body: ${jsonContent.take(200)}")
                                }
                            } catch (e: Exception) {
                                // A read failure is only logged; the response is still closed and
                                // null is returned.
                                Log.w(TAG, "⚠️ Failed to read error body", e)
                            }
                        }

                        response.close()
                        return null // 明确的错误，不重试
                    }

                    // 6.2 检查响应体头部，确认是否是JSON错误响应
                    Log.d(TAG, "🔍 [VALIDATE] Checking response body header...")
                    // This source is the one handed to Coil, so the inspection below must not
                    // consume any of its bytes.
                    val bufferedSource = body.source()
                    // peek() reads ahead into the source's buffer without advancing it, so once
                    // the peek is closed the source still starts at byte 0.
                    val bodyPreview = bufferedSource.peek().use { peekSource ->
                        // 只读取前100字节用于检查
                        val previewBytes = if (peekSource.request(100)) {
                            val buffer = peekSource.buffer
                            // After request() the buffer may hold more than 100 bytes, so minOf
                            // caps the read at 100.
                            val bytes = buffer.readByteArray(minOf(buffer.size, 100L))
                            // Binary bytes decode to replacement characters; the text form is used
                            // only for ASCII prefix tests.
                            String(bytes, Charsets.UTF_8) to bytes
                        } else {
                            "" to ByteArray(0)
                        }
                        previewBytes
                    }

                    val textPreview = bodyPreview.first

                    // 同时输出前100字节的hex
                    val bytePreview = bodyPreview.second
                    // `and 0xFF` maps a signed byte to 0–255, so 0xFF prints as "ff" rather than
                    // "-1".
                    Log.d(TAG, "📝 [BODY HEADER] First 100 bytes (hex): ${bytePreview.take(100).joinToString(" ") { "%02x".format(it.toInt() and 0xFF) }}")
                    Log.d(TAG, "📝 [BODY HEADER] First 100 chars (text): ${textPreview.take(100)}")

                    // 6.3 如果是JSON错误，直接返回失败
                    if (textPreview.trim().startsWith("{\"errno\"")) {
                        // Catches error JSON that is served under an image Content-Type, which the
                        // header check above lets through.
                        Log.e(TAG, "❌ [ERROR] Response body is JSON error for $url")
                        Log.e(TAG, "  Body header: ${textPreview.take(200)}")
                        response.close()
                        return null // JSON错误，不重试
                    }

                    // 6.4 检查图片魔数，结果仅用于日志，不影响返回
                    val isValidImageHeader = when {
                        // Also covers the empty preview from a short body.
                        bodyPreview.second.size < 2 -> false
                        // JPEG: FF D8
                        bodyPreview.second[0] == 0xFF.toByte() &&
                        bodyPreview.second[1] == 0xD8.toByte() -> true
                        // PNG: 89 50 4E 47
                        bodyPreview.second.size >= 4 &&
                        bodyPreview.second[0] == 0x89.toByte() &&
                        bodyPreview.second[1].toInt() == 0x50.toInt() &&
                        bodyPreview.second[2].toInt() == 0x4E.toInt() &&
                        bodyPreview.second[3].toInt() == 0x47.toInt() -> true
                        // WEBP: "RIFF" + "WEBP"
                        bodyPreview.second.size >= 4 &&
                        textPreview.startsWith("RIFF") && textPreview.contains("WEBP") -> true
                        // GIF: "GIF"
                        bodyPreview.second.size >= 3 &&
                        textPreview.startsWith("GIF") -> true
                        else -> false
                    }

                    // The result only goes to the log; a false here does not stop the return
                    // below.
                    Log.d(TAG, "🖼️ [IMAGE VALIDATION] Is valid image header: $isValidImageHeader")

                    // 6.5 直接返回 bufferedSource，避免把整个响应体读成String

                    // 7. 确定图片格式（用于Coil解码）
                    val mimeType = when {
                        // The MIME type comes from Content-Type, not from the magic bytes.
                        // "image/jpg" also maps to image/jpeg, and any other type is passed on as
                        // null.
                        contentTypeLower.contains("jpeg") || contentTypeLower.contains("jpg") -> "image/jpeg"
                        contentTypeLower.contains("png") -> "image/png"
                        contentTypeLower.contains("webp") -> "image/webp"
                        contentTypeLower.contains("gif") -> "image/gif"
                        else -> null
                    }

                    Log.d(TAG, "✅ [SUCCESS] Returning image source")
                    Log.d(TAG, "  MIME Type: $mimeType")
                    Log.d(TAG, "  Content-Length: $contentLengthValue bytes")
                    Log.d(TAG, "  Total duration: ${requestDuration}ms")

                    // 返回成功结果（response保持打开，由Coil读取bufferedSource）
                    return SourceResult(
                        source = ImageSource(bufferedSource, context),
                        mimeType = mimeType,
                        dataSource = DataSource.NETWORK
                    )
                } catch (e: CancellationException) {
                    // java.util.concurrent.CancellationException is the type kotlinx uses for
                    // coroutine cancellation, so rethrowing it here passes the cancellation
                    // upward.
                    response.close()
                    Log.d(TAG, "🛑 [CANCELLED] Coroutine cancelled, stopping retry for $url")
                    throw e
                } catch (e: IOException) {
                    // InterruptedIOException includes SocketTimeoutException, so timeouts count as
                    // cancellations here and are retried.
                    response.close()
                    // 协程已不活跃时直接退出
                    val isCanceled = e.message?.contains("Canceled") == true || e is InterruptedIOException
                    // If the coroutine is already cancelled, a result has nowhere to go, so it
                    // returns null without a retry.
                    if (isCanceled && !coroutineContext.isActive) {
                        Log.d(TAG, "🛑 [CANCELLED] Coroutine inactive, request canceled by Coil (view disappeared), not retrying")
                        return null
                    }

                    // 网络层取消：最多重试3次
                    if (isCanceled && networkAttempt < maxNetworkRetries && coroutineContext.isActive) {
                        networkAttempt++
                        Log.w(TAG, "⚠️ [CANCELED] Network-level cancel, will retry (attempt ${networkAttempt}/${maxNetworkRetries})")
                        continue
                    }
                    // Every other IOException, and a cancel once the retries are spent, ends the
                    // load with null.
                    Log.e(TAG, "❌ [IO EXCEPTION] Error fetching image from $url", e)
                    Log.e(TAG, "  Exception type: ${e.javaClass.simpleName}")
                    Log.e(TAG, "  Exception message: ${e.message}")
                    e.printStackTrace()
                    return null
                } catch (e: Exception) {
                    // Catches anything else thrown while reading or checking the response, for
                    // example while the body preview is being built.
                    response.close()
                    Log.e(TAG, "❌ [EXCEPTION] Error fetching image from $url", e)
                    Log.e(TAG, "  Exception type: ${e.javaClass.simpleName}")
                    Log.e(TAG, "  Exception message: ${e.message}")
                    e.printStackTrace()
                    return null
                }
            } catch (e: CancellationException) { // 结果无处可放，重试无意义，直接结束
                // Reached for cancellation before a response exists, during delay or during
                // execute.
                Log.d(TAG, "🛑 [CANCELLED] Coroutine cancelled during request execution for $url")
                throw e
            } catch (e: IOException) {
                // 协程已不活跃时直接退出
                val isCanceled = e.message?.contains("Canceled") == true || e is InterruptedIOException
                // Same test as the inner handler, applied to failures thrown by execute itself.
                if (isCanceled && !coroutineContext.isActive) {
                    Log.d(TAG, "🛑 [CANCELLED] Coroutine inactive, request canceled by Coil (view disappeared), not retrying")
                    return null
                }

                // 网络层取消：最多重试3次
                if (isCanceled && networkAttempt < maxNetworkRetries && coroutineContext.isActive) {
                    networkAttempt++
                    Log.w(TAG, "⚠️ [CANCELED] Network-level cancel, will retry (attempt ${networkAttempt}/${maxNetworkRetries})")
                    continue
                }
                Log.e(TAG, "❌ [IO EXCEPTION] Error executing request for $url", e)
                return null
            } catch (e: Exception) {
                // Covers errors before the call, for example an IllegalArgumentException from
                // Request.Builder.url for a malformed URL or an exception from appendToken.
                Log.e(TAG, "❌ [EXCEPTION] Unexpected error for $url", e)
                return null
            }
        }
    }

    /**
     * Coil asks registered factories for each Uri. Returning null lets other fetchers handle URLs
     * from other hosts, and the client is the one bound to the "BaiduOkHttp" name.
     */
    class Factory @Inject constructor(
        @ApplicationContext private val context: Context,
        private val authService: BaiduAuthService,
        @Named("BaiduOkHttp") private val okHttpClient: OkHttpClient
    ) : Fetcher.Factory<Uri> {

        private val TAG = "BaiduImageFetcher"

        /**
         * Builds a fresh fetcher for every matching request; the fetcher itself keeps no state
         * between loads.
         */
        override fun create(data: Uri, options: Options, imageLoader: ImageLoader): Fetcher? {
            val url = data.toString()
            val isBaidu = isBaiduUrl(url)
            Log.v(TAG, "🏭 [FACTORY] URL: ${url.take(100)}..., isBaidu: $isBaidu")
            return if (isBaidu) {
                Log.d(TAG, "✅ [FACTORY] Creating BaiduImageFetcher for: ${url.take(150)}...")
                BaiduImageFetcher(context, url, authService, okHttpClient)
            } else {
                null
            }
        }

        private fun isBaiduUrl(url: String): Boolean {
            // Strings without a host, such as relative paths or file-less schemes, give null and
            // are rejected.
            val host = Uri.parse(url).host?.lowercase() ?: return false
            return isHostOrSubdomain(host, "pan.baidu.com") ||
                isHostOrSubdomain(host, "pcs.baidu.com") ||
                isHostOrSubdomain(host, "baidupcs.com")
        }

        /**
         * The leading dot keeps the match to real subdomains: "img.pan.baidu.com" matches, but
         * "xpan.baidu.com" does not.
         */
        private fun isHostOrSubdomain(host: String, domain: String): Boolean =
            host == domain || host.endsWith(".$domain")
    }
}
