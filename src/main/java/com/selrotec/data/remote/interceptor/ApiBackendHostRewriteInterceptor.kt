package com.selrotec.data.remote.interceptor

import com.selrotec.data.remote.ApiBackendSettings
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends requests for the built-in backend, and for an outside host given an origin of its own, to
 * the origin that [ApiBackendSettings] names.
 */
@Singleton
class ApiBackendHostRewriteInterceptor @Inject constructor(
    private val apiBackendSettings: ApiBackendSettings,
) : Interceptor {

    /**
     * Requests to other hosts without an origin of their own, or while the built-in origin is in
     * use, proceed unchanged.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val origin = (if (request.url.host == ApiBackendSettings.DEFAULT_API_ORIGIN.toHttpUrl().host) apiBackendSettings.effectiveApiOrigin()
            else apiBackendSettings.hostOriginOverride(request.url.host))?.toHttpUrl()
        if (origin == null || request.url.host == origin.host) {
            return chain.proceed(request)
        }
        val url = request.url.newBuilder().scheme(origin.scheme).host(origin.host).port(origin.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
