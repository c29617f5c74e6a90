/*
 * Retries a request that fails with an SSLHandshakeException, or with an IOException whose message
 * contains SSL, TLS or handshake, waiting longer before each retry. Any other IOException is
 * thrown at once, and a successful response returns immediately. When the last attempt also fails,
 * the last TLS exception is thrown.
 */
package com.selrotec.data.remote.interceptor

import android.util.Log
import java.io.IOException
import javax.net.ssl.SSLHandshakeException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp 拦截器：处理 TLS 握手相关错误
 * 
 * 策略：
 * - 检测到 SSLHandshakeException 或消息含 SSL/TLS/handshake 的 IOException 后，自动重试（最多2次）
 * - 每次重试间隔递增（500ms, 1000ms）
 * - 如果最终失败，抛出最后一次的异常
 */
class TLSRetryInterceptor : Interceptor {

    companion object {
        /**
         * Counts retries, not attempts: the loop runs attempts 0, 1 and 2, so a request is tried
         * up to three times.
         */
        private const val MAX_RETRIES = 2
        private const val TAG = "TLSRetryInterceptor"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var lastException: Throwable? = null

        for (attempt in 0..MAX_RETRIES) {
            try {
                val response = chain.proceed(request)
                return response
            } catch (e: SSLHandshakeException) {
                lastException = e
                
                if (attempt < MAX_RETRIES) {
                    // 计算延迟时间（指数退避）
                    val delayMs = (500 * (1 shl attempt)).toLong()
                    Log.w(TAG, "SSLHandshakeException detected, retrying (attempt ${attempt + 1}/$MAX_RETRIES) after ${delayMs}ms: ${e.message}")
                    
                    try {
                        Thread.sleep(delayMs)
                    } catch (e: InterruptedException) {
                        // Restores the interrupt flag and reports the interruption as an
                        // IOException, ending the retries.
                        Thread.currentThread().interrupt()
                        throw IOException("Interrupted during TLS retry", e)
                    }
                } else {
                    // No sleep here; the loop ends and the saved exception is thrown below.
                    Log.e(TAG, "SSLHandshakeException failed after $MAX_RETRIES retries: ${e.message}")
                }
            } catch (e: IOException) {
                // 检查是否是 TLS 相关的异常
                if (e.message?.contains("SSL") == true || 
                    e.message?.contains("TLS") == true ||
                    e.message?.contains("handshake") == true) {
                    lastException = e
                    
                    if (attempt < MAX_RETRIES) {
                        val delayMs = (500 * (1 shl attempt)).toLong()
                        Log.w(TAG, "TLS-related IOException detected, retrying (attempt ${attempt + 1}/$MAX_RETRIES) after ${delayMs}ms: ${e.message}")
                        
                        try {
                            Thread.sleep(delayMs)
                        } catch (ie: InterruptedException) {
                            Thread.currentThread().interrupt()
                            throw IOException("Interrupted during TLS retry", ie)
                        }
                    } else {
                        Log.e(TAG, "TLS-related IOException failed after $MAX_RETRIES retries: ${e.message}")
                    }
                } else {
                    // 非 TLS 相关异常，直接抛出
                    throw e
                }
            }
        }

        // 所有重试都失败，抛出最后一个异常
        throw lastException ?: IOException("TLS handshake failed after $MAX_RETRIES retries")
    }
}
