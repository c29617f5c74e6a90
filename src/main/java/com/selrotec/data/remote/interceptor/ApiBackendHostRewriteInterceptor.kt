package com.selrotec.data.remote.interceptor

import com.selrotec.data.remote.ApiBackendSettings
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 直接放行请求，不做改写。
 */
@Singleton
class ApiBackendHostRewriteInterceptor @Inject constructor(
    private val apiBackendSettings: ApiBackendSettings,
) : Interceptor {

    /**
     * Every request proceeds exactly as received, with URL and headers unchanged.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }
}
