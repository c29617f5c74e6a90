/*
 * Logs each OkHttp call through AppLogger with redacted headers. A request entry is written before
 * the call. If the call throws, an ERROR entry is written; otherwise a response entry follows with
 * status, duration and a capped text body. Image requests and image responses are left out unless
 * the status is 400 or higher. The body is read from a copy of the buffered source, so the caller
 * still receives the whole response.
 */
package com.selrotec.data.remote.interceptor

import java.nio.charset.Charset
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import unnamed.AppLogger
import unnamed.HeaderRedactor
import unnamed.LogCategory

/**
 * OkHttp 拦截器，输出 API_REQUEST、API_RESPONSE、INFO 和 ERROR 日志
 */
class NetworkLogInterceptor : Interceptor {
    
    /**
     * Checks only the top-level type, so image/png or image/webp match while a null media type
     * gives false.
     */
    private fun isImage(mediaType: MediaType?): Boolean {
        val type = mediaType?.type ?: return false
        return type == "image"
    }

    /**
     * Judges by path alone, before any response exists. A lowercased path ending in a listed
     * extension, such as /a/B.JPG, counts as an image, as does any path under /api/oss/uploads/.
     */
    private fun isLikelyImageRequest(path: String): Boolean {
        val p = path.substringBefore('?').lowercase(Locale.ROOT)
        return p.endsWith(".jpg") ||
            p.endsWith(".jpeg") ||
            p.endsWith(".png") ||
            p.endsWith(".webp") ||
            p.endsWith(".gif") ||
            p.endsWith(".heic") ||
            p.endsWith(".heif") ||
            p.endsWith(".tif") ||
            p.endsWith(".tiff") ||
            p.startsWith("/api/oss/uploads/")
    }
    
    private fun isText(mediaType: MediaType?): Boolean {
        if (mediaType == null) return false
        if (mediaType.type == "text") return true
        
        val subtype = mediaType.subtype.lowercase(Locale.ROOT)
        return subtype.contains("json") || 
               subtype.contains("xml") || 
               subtype.contains("html")
    }
    
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val method = request.method
        val url = request.url
        
        // 记录请求开始时间
        val startTime = System.nanoTime()
        // Decided up front so the request entry can already be skipped for image paths.
        val isImageRequest = isLikelyImageRequest(request.url.encodedPath)

        // Redact sensitive headers using shared utility
        val redactedRequestHeaders = HeaderRedactor.toRedactedString(request.headers)
        val requestTitle = "$method ${url.host}${url.encodedPath}"

        // Log request FIRST (before proceeding with network call)
        if (!isImageRequest) {
            AppLogger.log(
                category = LogCategory.API_REQUEST,
                title = requestTitle,
                content = redactedRequestHeaders
            )
        }

        // Perform the network call
        val response: Response
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            // Calculate time elapsed for failed requests
            val endTime = System.nanoTime()
            // Integer division of nanoseconds truncates: 1_999_999 ns elapsed reports as 1ms.
            val durationMs = (endTime - startTime) / 1_000_000
            
            // Log as ERROR with details about the failure
            val errorDetails = buildString {
                append("Error: ${e.javaClass.simpleName}: ${e.message}\n")
                append("Full URL: ${url}\n\n")
                append("Request Headers:\n${redactedRequestHeaders}")
            }
            AppLogger.log(
                category = LogCategory.ERROR,
                title = "FAILED $requestTitle (${durationMs}ms)",
                content = errorDetails
            )
            
            // Re-throw the exception so callers can handle it
            throw e
        }
        
        // Calculate time elapsed
        val endTime = System.nanoTime()
        val durationMs = (endTime - startTime) / 1_000_000
        
        val responseBody = response.body
        val isErrorResponse = response.code >= 400

        // 对可识别为图片的请求/响应跳过日志输出（错误响应除外）。
        if (isImageRequest || isImage(responseBody?.contentType())) {
            // Image traffic is returned unlogged only on success; a 404 for an image still falls
            // through to a full error entry.
            if (!isErrorResponse) {
                return response
            }
        }
        
        val responseTitle = "$method ${url.host}${url.encodedPath} ${response.code} (${durationMs}ms)"
        
        // Redact sensitive response headers using shared utility
        val redactedResponseHeaders = HeaderRedactor.toRedactedString(response.headers)
        
        // Read response body for logging if it's text
        val responseBodyString = if (responseBody != null && isText(responseBody.contentType())) {
            try {
                val source = responseBody.source()
                // Error bodies get an 8192-byte cap, other responses 2048 bytes.
                val maxCapacity = if (isErrorResponse) 8192L else 2048L
                // Buffers up to the cap without consuming the body; a shorter body simply leaves
                // fewer bytes buffered.
                source.request(maxCapacity) 
                val buffer = source.buffer
                val fullSize = buffer.size
                val readSize = if (fullSize > maxCapacity) maxCapacity else fullSize
                // Reading from a copy leaves the source buffer intact, so whoever consumes the
                // response still gets the body from its start.
                val clone = buffer.clone()
                var str = clone.readString(readSize, Charset.forName("UTF-8"))
                // With a 2048-byte cap and 5000 bytes buffered, 2048 bytes are decoded and the
                // marker reports 5000.
                if (fullSize > readSize) {
                    str += "\n... (truncated, total ${fullSize} bytes)"
                }
                str
            } catch (e: Exception) {
                "[Failed to read body: ${e.message}]"
            }
        } else {
            null
        }

        // subscription/refresh-token 在无有效订阅时返回 403，属预期，记为 INFO 而非 ERROR。
        val isExpectedSubscriptionForbidden = response.code == 403 &&
            request.url.encodedPath.contains("subscription/refresh-token") &&
            responseBodyString != null &&
            responseBodyString.contains("NO_ACTIVE_SUBSCRIPTION")

        val contentBuilder = StringBuilder()
        // Error entries repeat the full URL and both header sets. Success entries carry only the
        // response headers, and drop them when the redacted string is empty.
        if (isErrorResponse) {
            if (isExpectedSubscriptionForbidden) {
                contentBuilder.append("ℹ️ HTTP 403（预期：当前账号无有效订阅，无需刷新权益 JWT）\n")
            } else {
                contentBuilder.append("⚠️ HTTP ${response.code} Error\n")
            }
            contentBuilder.append("Full URL: ${url}\n\n")
            contentBuilder.append("▶ Request Headers:\n$redactedRequestHeaders\n\n")
            contentBuilder.append("◀ Response Headers:\n$redactedResponseHeaders\n\n")
        } else {
            if (redactedResponseHeaders.isNotEmpty()) {
                contentBuilder.append(redactedResponseHeaders)
                contentBuilder.append("\n\n")
            }
        }
        
        if (responseBodyString != null) {
            contentBuilder.append("Body:\n$responseBodyString")
        } else {
             // Reached for a null body and for non-text content types alike.
             contentBuilder.append("Body: [Binary or Empty]")
        }
        
        val contentBody = contentBuilder.toString()
        
        // A 403 matching the subscription case is the only error status logged as INFO.
        val category = if (isErrorResponse) {
            if (isExpectedSubscriptionForbidden) LogCategory.INFO else LogCategory.ERROR
        } else {
            LogCategory.API_RESPONSE
        }
        
        AppLogger.log(
            category = category,
            title = responseTitle,
            content = contentBody
        )
        
        return response
    }
}
