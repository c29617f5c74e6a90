/*
 * Retries a GET image request against alternative origins when the original fails or returns a
 * non-2xx status. candidateUrls builds the ordered list, original first, from the request host and
 * the backend origin in ApiBackendSettings. intercept then calls chain.proceed once per candidate
 * in that order, keeping only the latest failing response open. OkHttp allows repeated proceed
 * calls only in an application interceptor.
 */
package com.selrotec.data.remote.interceptor

import com.selrotec.data.remote.ApiBackendSettings
import java.io.IOException
import java.util.ArrayList
import java.util.LinkedHashSet
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import unnamed.UrlChecks

/**
 * OSS 源站回退：
 * - CDN 域名的图片请求依次尝试原地址、OSS 源站和后端 `/api/oss` 代理
 * - OSS 公网域名的图片请求依次尝试原地址和后端代理
 * - 返回第一个成功响应；都不成功时返回最后一个失败响应，或抛出最后的 IOException
 */
class ImageOriginFallbackInterceptor(
    private val apiBackendSettings: ApiBackendSettings,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        if (originalRequest.method != "GET" || !isImageLikeRequest(originalRequest)) {
            return chain.proceed(originalRequest)
        }

        val candidates = candidateUrls(originalRequest.url)
        // One candidate means there is no alternative, so the request runs unchanged.
        if (candidates.size <= 1) {
            return chain.proceed(originalRequest)
        }

        var lastIoException: IOException? = null
        var lastResponse: Response? = null
        for (candidateUrl in candidates) {
            val requestBuilder = originalRequest.newBuilder().url(candidateUrl)
            // 带 x-oss-process 参数时移除条件请求头。
            if (candidateUrl.queryParameter("x-oss-process") != null) {
                // A 304 lies outside 200..299 and would count as a failure here; without the
                // conditional headers the server has no basis to send one.
                requestBuilder.removeHeader("If-None-Match")
                requestBuilder.removeHeader("If-Modified-Since")
            }
            val candidateRequest = requestBuilder.build()
            try {
                val response = chain.proceed(candidateRequest)
                if (response.isSuccessful) {
                    return response
                }
                // The previous failing response is closed before it is replaced, so at most one
                // stays open.
                lastResponse?.close()
                lastResponse = response
            } catch (e: IOException) {
                lastIoException = e
                // Clearing lastResponse makes the final outcome follow the last candidate: its
                // response if it answered, its IOException if it threw.
                lastResponse?.close()
                lastResponse = null
            }
        }

        if (lastResponse != null) {
            return lastResponse
        }
        if (lastIoException != null) {
            throw lastIoException
        }
        // Each pass sets lastResponse or lastIoException, so with two or more candidates this line
        // is only a closing statement.
        return chain.proceed(originalRequest)
    }

    private fun candidateUrls(original: HttpUrl): List<HttpUrl> {
        val host = original.host.lowercase()
        // 此类 URL 不允许修改，只返回原始 URL
        if (UrlChecks.isUnmodifiableUrl(original.toString())) {
            return listOf(original)
        }
        val candidates = ArrayList<HttpUrl>(3)
        candidates += original

        if (host == CDN_HOST) {
            // Path, query and fragment are kept; only the scheme and host change.
            candidates += original.newBuilder()
                .scheme("https")
                .host(OSS_HOST)
                .build()
            proxyUrl(original)?.let { candidates += it }
        } else if (host.startsWith("app-bucket.") && host.endsWith(".aliyuncs.com")) {
            proxyUrl(original)?.let { candidates += it }
        }
        // Duplicates are compared as strings and the first occurrence wins, so the original stays
        // first.
        return dedupeUrls(candidates)
    }

    private fun dedupeUrls(urls: List<HttpUrl>): List<HttpUrl> {
        val seen = LinkedHashSet<String>()
        val output = ArrayList<HttpUrl>(urls.size)
        urls.forEach { url ->
            if (seen.add(url.toString())) output += url
        }
        return output
    }

    private fun isImageLikeRequest(request: Request): Boolean {
        val url = request.url.toString()
        return url.contains(".jpg")
            || url.contains(".jpeg")
            || url.contains(".png")
            || url.contains(".webp")
            || url.contains(".gif")
            || url.contains(".tif")
            || url.contains(".tiff")
            || url.contains("x-oss-process")
            || request.header("Accept")?.contains("image") == true
    }

    private fun proxyUrl(from: HttpUrl): HttpUrl? {
        // The trailing slash is trimmed so joining with /api/oss gives a single slash; an empty
        // origin yields no proxy candidate.
        val apiRoot = apiBackendSettings.effectiveApiOrigin().trimEnd('/')
        if (apiRoot.isEmpty()) return null
        // The encoded path and query are copied unchanged, so /a/b.jpg with query w=1 becomes
        // /api/oss/a/b.jpg?w=1 under the origin.
        val ossPath = "/api/oss${from.encodedPath}"
        val query = from.encodedQuery
        val raw = if (query.isNullOrEmpty()) {
            apiRoot + ossPath
        } else {
            "$apiRoot$ossPath?$query"
        }
        // An origin that does not parse as an HTTP URL gives no proxy candidate instead of failing
        // the request.
        return try {
            raw.toHttpUrl()
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    private companion object {
        const val CDN_HOST = "cdn.media.example"
        const val OSS_HOST = "app-bucket.oss.example"
    }
}
