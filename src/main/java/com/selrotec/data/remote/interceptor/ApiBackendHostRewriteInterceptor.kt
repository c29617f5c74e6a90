package com.selrotec.data.remote.interceptor

import com.selrotec.data.remote.ApiBackendSettings
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends requests for the built-in backend to the origin that [ApiBackendSettings] names.
 */
@Singleton
class ApiBackendHostRewriteInterceptor @Inject constructor(
    private val apiBackendSettings: ApiBackendSettings,
) : Interceptor {

    /**
     * Requests to other hosts, or while the built-in origin is in use, proceed unchanged.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val origin = apiBackendSettings.effectiveApiOrigin().toHttpUrl()
        if (request.url.host != ApiBackendSettings.DEFAULT_API_ORIGIN.toHttpUrl().host || request.url.host == origin.host) {
            return chain.proceed(request)
        }
        val url = request.url.newBuilder().scheme(origin.scheme).host(origin.host).port(origin.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
