/*
 * Adds an X-Device-UUID header, taken from ProCache, to each request that arrives without either
 * header spelling, and passes requests that already have one through unchanged.
 */
package com.selrotec.data.remote.subscription

import dagger.Lazy
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.Response
import unnamed.ProCache

/**
 * 为未携带设备 UUID 头（`X-Device-UUID` / `X-Device-Uuid`）的请求补发 `X-Device-UUID`。
 */
@Singleton
class SubscriptionDeviceUuidInterceptor @Inject constructor(
    private val deviceManager: Lazy<ProCache>
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        if (req.header("X-Device-UUID") != null || req.header("X-Device-Uuid") != null) {
            return chain.proceed(req)
        }
        // ProCache is resolved through Lazy only when a request without the header first needs it.
        val uuid = deviceManager.get().getDeviceUuid()
        val newReq = req.newBuilder()
            .header("X-Device-UUID", uuid)
            .build()
        return chain.proceed(newReq)
    }
}
