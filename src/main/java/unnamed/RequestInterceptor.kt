/*
 * An OkHttp interceptor whose constructor byte selects one of three behaviours. Value 0 adds
 * client headers to outgoing requests without overriding headers the caller set. Value 1 retries a
 * request once after an IOException. Any other value forces a keep-alive Connection header.
 * Branches 0 and 2 proceed exactly once; branch 1 may proceed twice.
 */
package unnamed

import android.util.Log

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class RequestInterceptor(val action: Byte) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Any byte other than 0 or 1 takes the keep-alive branch.
        return when (action.toInt()) {
            0 -> {
                val originalRequest = chain.request()
                // addHeader appends rather than replaces, so a User-Agent the caller already set
                // is sent alongside this one.
                val builder = originalRequest.newBuilder()
                    .addHeader("User-Agent", "Selrotec/1.0 (Android)")

                // 2. 处理 Accept 头
                val url = originalRequest.url.toString()
                // A url containing /images/ never gets the JSON Accept header, even when it also
                // contains /api/.
                val isProtocolData = url.contains("/images/")
                // Accept is added only for /api/ URLs that are not /images/ and only when the
                // caller has not set it. The same rule of never overriding the caller applies to
                // the x-selrotec headers.
                if (url.contains("/api/") && !isProtocolData && originalRequest.header("Accept") == null) {
                    builder.addHeader("Accept", "application/json")
                }
                val flavor = "release"
                if (url.contains("/api/") && originalRequest.header("x-selrotec-client-flavor") == null) {
                    builder.addHeader("x-selrotec-client-flavor", if (flavor == "beta") "beta" else if (flavor == "debug") "debug" else "release")
                }
                if (url.contains("/api/") && originalRequest.header("x-selrotec-platform") == null) {
                    builder.addHeader("x-selrotec-platform", "android")
                }
                if (url.contains("/api/") && originalRequest.header("x-selrotec-app-version") == null) {
                    // substringBefore('-') strips a pre-release suffix, so "2.0-beta" becomes
                    // "2.0". A blank result adds no header.
                    val version = "1.1.11".substringBefore('-').trim()
                    if (version.isNotEmpty()) builder.addHeader("x-selrotec-app-version", version)
                }

                // 3. CF Access headers
                val isOfficialApi = url.contains("app-backend.example") || url.contains("203.0.113.10")
                if (isOfficialApi) {
                    val cfId = ""
                    val cfSecret = ""
                    // Both access headers are added only when id and secret are non-blank, so
                    // neither is ever sent alone.
                    if (!cfId.isBlank() && !cfSecret.isBlank()) {
                        builder.addHeader("CF-Access-Client-Id", cfId)
                        builder.addHeader("CF-Access-Client-Secret", cfSecret)
                    }
                }

                val newRequest = builder.build()
                chain.proceed(newRequest)
            }
            1 -> {
                val request = chain.request()
                var response: Response? = null
                var currentRetry = 0
                // One retry means at most two attempts. If the first attempt throws, currentRetry
                // becomes 1 and the loop runs again. If the second throws, currentRetry becomes 2,
                // which reaches 2, and that exception is rethrown.
                val maxRetries = 1
                var lastException: IOException? = null

                while (currentRetry < (maxRetries + 1) && response == null) {
                    try {
                        response = chain.proceed(request)

                    } catch (e: IOException) {
                        lastException = e
                        currentRetry++
                        Log.w("WebDAVOkHttp", "请求超时或连接被断开，准备重试 ($currentRetry/$maxRetries)... 错误: ${e.message}")

                        // 如果达到最大重试次数仍然失败，则抛出异常
                        if (currentRetry >= maxRetries + 1) throw e
                    }
                }
                // After a successful attempt the response is returned. The throw covers a loop
                // that ends without a response.
                response ?: throw (lastException ?: IOException("Unknown Network Error"))
            }
            else -> {
                // header() replaces any Connection value the caller set, unlike the addHeader
                // calls in branch 0.
                chain.proceed(
                    chain.request()
                        .newBuilder()
                        .header("Connection", "keep-alive")
                        .build()
                )
            }
        }
    }
}
