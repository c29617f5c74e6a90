/*
 * An OkHttp interceptor that adds the user's access token and device UUID as headers to API
 * requests sent to the hosts listed below. Each request first passes the URL filter, then the
 * token is sanitized and checked. If any step fails, the request goes on unchanged. Both managers
 * are injected as dagger Lazy and are resolved per request, only after the URL check passes.
 */
package com.selrotec.data.remote.auth

import android.util.Log
import dagger.Lazy
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import unnamed.UserAuthManager
import unnamed.UserDeviceManager

/**
 * 对接口请求附加用户上下文（访问令牌与设备 UUID），便于服务端识别真实用户。
 */
@Singleton
class SelrotecUserContextHeaderInterceptor @Inject constructor(
    private val userAuthManager: Lazy<UserAuthManager>,
    private val userDeviceManager: Lazy<UserDeviceManager>,
) : Interceptor {

    /**
     * Headers go only to URLs containing "/api/" plus one of these host or private-network
     * fragments, matched against the URL's host only.
     */
    private fun shouldAttachUserContext(url: String): Boolean {
        if (!url.contains("/api/")) return false
        val host = url.toHttpUrlOrNull()?.host ?: return false
        return host.contains("api-cn.example") ||
            host.contains("api-staging.example") ||
            host.contains("api.example") ||
            host.startsWith("10.10.") ||
            host == "10.0.2.2" ||
            host == "localhost" ||
            host.startsWith("172.") ||
            host.startsWith("192.168.")
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!shouldAttachUserContext(request.url.toString())) {
            return chain.proceed(request)
        }

        val rawToken = userAuthManager.get().accessToken
        // A null or blank token, or one made only of line breaks, sends the request with neither
        // header.
        val token = rawToken.sanitizeBearerTokenCandidate()
            ?: return chain.proceed(request)

        if (!token.isLegalOkHttpHeaderValue()) {
            Log.w(TAG, "Skip user context header: token illegal for HTTP header")
            return chain.proceed(request)
        }
        // Any failure to read the UUID turns it into an empty string, and the token header is then
        // sent alone.
        val deviceUuid = try {
            userDeviceManager.get().getDeviceUuid().trim()
        } catch (e: Exception) {
            ""
        }

        // header() replaces any value already set under the same name instead of adding a second
        // one.
        val requestBuilder = request.newBuilder()
            .header(HEADER_USER_ACCESS_TOKEN, token)
        if (deviceUuid.isNotEmpty()) {
            requestBuilder.header("X-Device-UUID", deviceUuid)
        }

        return chain.proceed(requestBuilder.build())
    }

    companion object {
        private const val TAG = "SelrotecUserCtxHdr"
        const val HEADER_USER_ACCESS_TOKEN = "X-Selrotec-User-Access-Token"
    }
}
