/*
 * A suspend lambda that calls a geocoding search endpoint with the trimmed query and returns the
 * parsed locations. It returns an empty list for a blank query, a failure while building or
 * executing the request, a non-success status, a missing body, or a body not starting with '['.
 * invoke makes a fresh copy through create and runs invokeSuspend on it directly. The HTTP call
 * itself is made synchronously with execute().
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.util.Log
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

internal class GeocodingSearchSuspendLambda(
    val query: String,
    val geocodingService: LocationSearchClient,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return GeocodingSearchSuspendLambda(query, geocodingService, completion as Continuation<Any?>) as Continuation<Unit>
    }

    override fun invoke(scope: Any?, continuation: Any?): Any? {
        return (create(scope, continuation as Continuation<*>) as GeocodingSearchSuspendLambda).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        if (query.isBlank()) {
            return emptyList<Any>()
        }
        val call = try {
            val builder = "https://api.service.example/api/geocoding/search".toHttpUrl()
                .newBuilder().addQueryParameter("q", query.trim())
            // 查询中含 ASCII 字母时请求英文结果，否则为中文
            var lang = "zh"
            if (query != null) {
                for (ch in query) {
                    // Only characters below U+0080 count. For example, "Paris" gives en, while a
                    // query in CJK characters, or digits only such as "123", keeps zh.
                    if (ch < '\u0080' && Character.isLetter(ch)) {
                        lang = "en"
                        break
                    }
                }
            } else {
                val languageTag = Locale.getDefault().toLanguageTag()
                if (!languageTag.isBlank()) {
                    lang = languageTag
                }
            }
            // The result count is fixed at 10.
            val url = builder.addQueryParameter("lang", lang).addQueryParameter("limit", "10").build()
            val request = Request.Builder().url(url).get().build()
            // newBuilder keeps the service client's configuration and adds an 8000 ms overall call
            // timeout for this request only.
            geocodingService.httpClient.newBuilder()
                .callTimeout(8000L, TimeUnit.MILLISECONDS)
                .build()
                .newCall(request)
                .execute()
        } catch (e: Exception) {
            // Errors while building the URL or executing the call are logged and turned into an
            // empty list instead of being thrown.
            Log.e("OverseasLocation", "Search failed", e)
            return emptyList<Any>()
        }
        try {
            // use closes the response on every path, including the early empty return when there
            // is no body.
            return call.use { response ->
                val body = response.body?.string() ?: return@use emptyList<Any>()
                if (!response.isSuccessful || !body.trim().startsWith("[")) {
                    emptyList<Any>()
                } else {
                    LocationSearchClient.parseLocations(body)
                }
            }
        } catch (e: Exception) {
            Log.e("OverseasLocation", "Search failed", e)
            return emptyList<Any>()
        }
    }
}
