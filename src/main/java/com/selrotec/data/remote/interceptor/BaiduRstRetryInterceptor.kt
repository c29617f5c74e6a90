/*
 * Retries a request to a Baidu host when its call fails with a socket-level IOException, sleeping
 * on the calling thread between tries. Every other request, and every HTTP response including
 * error codes, passes through unchanged. The companion's host filter and error classifier decide
 * whether to retry, and intercept makes up to MAX_RETRIES + 1 calls to chain.proceed. OkHttp
 * allows more than one proceed call only in an application interceptor.
 */
package com.selrotec.data.remote.interceptor

import android.util.Log
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 百度网盘 RST (Reset) 错误重试拦截器
 * 
 * 问题：百度服务器经常返回 RST 错误，导致连接被强制关闭
 * 解决：自动重试 RST 错误，使用指数退避策略
 * 
 * 特点：
 * 1. 只针对百度域名生效
 * 2. 重试策略：最多重试 2 次，延迟 500ms -> 1000ms
 * 3. 记录重试日志便于调试
 */
class BaiduRstRetryInterceptor : Interceptor {
    companion object {
        private const val TAG = "BaiduRstRetry"
        private const val MAX_RETRIES = 2  // 最多重试 2 次（总共 3 次请求）
        private const val INITIAL_DELAY_MS = 500L  // 初始延迟 500ms

        /**
         * 百度域名列表
         */
        private val BAIDU_HOSTS = setOf(
            "pan.baidu.com",      // 百度网盘 API
            "d.pcs.baidu.com",    // 百度网盘下载服务器
            "pcs.baidu.com",      // 百度网盘上传服务器
            "openapi.baidu.com"   // 百度开放平台
        )

        /**
         * 检查是否是百度域名
         */
        private fun isBaiduHost(url: String): Boolean {
            // Substring match on the whole URL text, so a listed host anywhere in the path or
            // query also counts, and d.pcs.baidu.com already matches through pcs.baidu.com.
            return BAIDU_HOSTS.any { url.contains(it) }
        }

        /**
         * 检查是否是 RST (Reset) 错误
         * 
         * RST 错误特征：
         * - java.net.SocketException, NetworkConnectionLost
         * - Connection reset by peer
         * - Socket closed
         * - 错误消息包含 "reset" 或 "closed"
         */
        private fun isRstError(e: IOException): Boolean {
            // A null message becomes empty, leaving only the type checks to decide.
            val message = e.message?.lowercase() ?: ""
            
            // Any SocketException qualifies whatever its message says; a SocketTimeoutException is
            // not a SocketException, so it qualifies only when its message mentions reset.
            return message.contains("connection reset") ||
                   message.contains("networkconnectionlost") ||
                   message.contains("socket closed") ||
                   message.contains("unexpected end of stream") ||
                   message.contains("broken pipe") ||
                   e is SocketException ||
                   (e is SocketTimeoutException && message.contains("reset"))
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toString()
        
        // ✅ 只对百度域名生效
        if (!isBaiduHost(url)) {
            return chain.proceed(request)
        }

        var lastException: IOException? = null

        for (attempt in 0..MAX_RETRIES) {
            try {
                val response = chain.proceed(request)
                
                // ✅ 成功响应
                if (response.isSuccessful) {
                    return response
                }
                
                // ✅ HTTP 错误码不重试（这些是服务器返回的正常错误）
                // 只有连接层面的 RST 错误才重试
                return response
                
            } catch (e: IOException) {
                lastException = e
                
                // ✅ 只对 RST (Connection Reset) 错误重试
                if (!isRstError(e)) {
                    throw e  // 不是 RST 错误，直接抛出
                }
                
                // 最后一次尝试也失败了
                if (attempt >= MAX_RETRIES) {
                    Log.e(TAG, "❌ RST/Connection reset error failed after ${MAX_RETRIES + 1} attempts for ${request.url}. Error: ${e.message}", e)
                    throw e
                }
                
                // ✅ 指数退避延迟
                val delayMs = INITIAL_DELAY_MS * (1 shl attempt)
                
                // The delay doubles per attempt: attempt 0 waits 500 ms and attempt 1 waits 1000
                // ms, while attempt 2 throws instead, so one request waits at most 1500 ms in
                // total.
                Log.w(TAG, "⚠️ RST/Connection reset error detected for ${request.url}. " +
                        "Retrying in ${delayMs}ms (attempt ${attempt + 1}/${MAX_RETRIES + 1}). " +
                        "Error: ${e.message}")
                
                try {
                    Thread.sleep(delayMs)
                } catch (ie: InterruptedException) {
                    // Restores the interrupt flag that the catch cleared, then reports the
                    // interrupt as an IOException so OkHttp treats it as a failed call.
                    Thread.currentThread().interrupt()
                    throw IOException("Interrupted during RST retry", ie)
                }
            }
        }

        // Every pass of the loop either returns or throws, so this throw only gives the function a
        // final statement.
        throw lastException ?: IOException("RST/Connection reset failed after ${MAX_RETRIES + 1} attempts for ${request.url}")
    }
}
