package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/** Baidu's netdisk servers expect their own client's User-Agent on every request. */
class BaiduRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", "pan.baidu.com").build())
}
