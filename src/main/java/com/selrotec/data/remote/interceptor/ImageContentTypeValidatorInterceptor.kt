/*
 * Logs a warning when a request that looks like an image fetch gets a 2xx response whose
 * Content-Type is not an image type; the response is always returned unaltered. The URL and Accept
 * header decide whether a request is checked at all. For HTML or text replies, a short copy of the
 * body is logged too.
 */
package com.selrotec.data.remote.interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 图片内容类型验证拦截器 - 检测被 CDN 错误替换的内容。
 * 
 * 问题：某些 CDN 可能返回 SVG、HTML 或其他类型的错误内容代替真实图片。
 * 
 * 此拦截器会验证响应的 Content-Type 是否为图片类型。
 * 如果不是，记录详细的警告日志（包括 URL、Content-Type、文件大小）。
 */
class ImageContentTypeValidatorInterceptor : Interceptor {

    companion object {
        private const val TAG = "ImageContentType"

        /**
         * 判断是否为图片请求
         */
        private fun isImageRequest(request: Request): Boolean {
            val url = request.url.toString()
            // Substring tests run on the full URL, so an extension or image/ anywhere in the path
            // or query counts, and .tif already covers .tiff.
            return url.contains(".jpg") || 
                   url.contains(".jpeg") || 
                   url.contains(".png") || 
                   url.contains(".webp") ||
                   url.contains(".gif") ||
                   url.contains(".tif") ||
                   url.contains(".tiff") ||
                   url.contains("x-oss-process") ||
                   url.contains("image/") ||
                   request.header("Accept")?.contains("image") == true
        }

        /**
         * 判断 Content-Type 是否为合法的图片类型
         */
        private fun isImageContentType(contentType: String?): Boolean {
            // A missing Content-Type counts as not an image, so a 2xx reply without one is logged.
            if (contentType == null) return false
            val lowerType = contentType.lowercase()
            // Matching happens after lowercasing; application/octet-stream is accepted only as the
            // exact value, without parameters.
            return lowerType.startsWith("image/") ||
                   lowerType.endsWith("image/jpeg") ||
                   lowerType.endsWith("image/png") ||
                   lowerType.endsWith("image/webp") ||
                   lowerType.endsWith("image/gif") ||
                   lowerType == "application/octet-stream"
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // 只处理图片相关请求
        if (!isImageRequest(request)) {
            return chain.proceed(request)
        }

        val response = chain.proceed(request)

        // 只在成功响应时检查
        if (response.isSuccessful) {
            val contentType = response.header("Content-Type")
            // A missing or non-numeric Content-Length becomes 0, which later skips the body
            // preview, as happens for chunked replies.
            val contentLength = response.header("Content-Length")?.toLongOrNull() ?: 0L

            if (!isImageContentType(contentType)) {
                val url = request.url.toString()
                Log.w(TAG, "⚠️ [INVALID CONTENT-TYPE] 图片请求返回了非图片内容")
                Log.w(TAG, "  URL: ${url.take(200)}")  // 只显示前200字符
                Log.w(TAG, "  Content-Type: $contentType")
                Log.w(TAG, "  Content-Length: $contentLength")
                Log.w(TAG, "  Status: ${response.code}")
                
                // 尝试读取响应内容的片段来诊断
                if (contentType?.contains("html") == true || contentType?.contains("text") == true) {
                    try {
                        val body = response.body
                        // Only bodies declared as 1 to 9999 bytes are previewed.
                        if (body != null && contentLength > 0 && contentLength < 10000) {
                            // 读取副本，保留原响应体供调用方使用
                            val content = response.peekBody(contentLength).string().take(500)  // 只取前500字符
                            Log.w(TAG, "  Response body (first 500 chars): $content")
                        }
                    } catch (e: Exception) {
                        // Errors while previewing are only logged, so the diagnostics cannot fail
                        // the request.
                        Log.w(TAG, "  Failed to read response body", e)
                    }
                }
            } else {
                // 验证通过，可选记录一次成功（调试级别）
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "✅ [VALID CONTENT-TYPE] ${request.url} -> $contentType ($contentLength bytes)")
                }
            }
        }

        return response
    }
}
