/*
 * Retries any request whose call fails with a connection-level IOException, making up to
 * MAX_RETRIES + 1 calls to chain.proceed with a blocking sleep between them. HTTP responses of any
 * status return at once. Unlike the Baidu-only interceptor, it has no host filter, also treats
 * ProtocolException as retryable, and exposes its classifier publicly.
 */
package com.selrotec.data.remote.interceptor

import android.util.Log
import java.io.IOException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 网络连接重试拦截器 - 专门解决 Connection Reset/Network Issue 问题
 * 
 * 问题：网络不稳定时，连接被重置导致请求失败
 * 解决：自动重试 2 次，每次延迟 500ms
 */
class ConnectivityRetryInterceptor : Interceptor {
    companion object {
        private const val TAG = "ConnectivityRetry"
        private const val MAX_RETRIES = 2  // 最多重试 2 次
        private const val INITIAL_DELAY_MS = 500L  // 首次延迟 500ms

        /**
         * 检查异常是否是网络错误（可重试的错误）
         */
        fun isRetryableError(e: IOException): Boolean {
            val message = e.message?.lowercase() ?: ""
            // Any SocketException or ProtocolException qualifies regardless of its message; the
            // message checks run on lower case, and a null message is read as empty.
            return message.contains("connection reset") ||
                   message.contains("networkconnectionlost") ||
                   message.contains("socket closed") ||
                   message.contains("unexpected end of stream") ||
                   message.contains("broken pipe") ||
                   e is SocketException ||
                   e is ProtocolException ||
                   (e is SocketTimeoutException && message.contains("reset"))
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var lastException: IOException? = null
        val request = chain.request()

        for (attempt in 0..MAX_RETRIES) {
            try {
                if (attempt > 0) {
                    // Here attempt counts retries, so the first retry logs attempt 1.
                    Log.d(TAG, "Retrying request: ${request.method} ${request.url} (attempt $attempt)")
                }
                return chain.proceed(request)
            } catch (e: IOException) {
                // 只对可重试的错误进行重试
                if (!isRetryableError(e)) {
                    throw e
                }

                // 如果是最后一次尝试，抛出异常
                if (attempt >= MAX_RETRIES) {
                    throw e
                }

                // 计算延迟时间
                val delayMs = INITIAL_DELAY_MS * (1 shl (attempt - 1).coerceAtLeast(0))
                
                // The shift amount is attempt - 1 clamped at 0, so attempts 0 and 1 both wait 500
                // ms; attempt 2 throws before reaching this point.
                Log.w(TAG, "⚠️ Connection error detected for ${request.url}. " +
                        "Retrying in ${delayMs}ms (attempt ${attempt + 1}/$MAX_RETRIES). " +
                        "Error: ${e.message}")

                try {
                    Thread.sleep(delayMs)
                } catch (ie: InterruptedException) {
                    // Keeps the interrupt flag set and hands OkHttp an IOException instead.
                    Thread.currentThread().interrupt()
                    throw IOException("Interrupted during retry", ie)
                }

                lastException = e
            }
        }

        // 如果所有重试都失败了，抛出最后一个异常
        throw lastException ?: IOException("Unknown network error after $MAX_RETRIES retries")
    }
}
