/*
 * Attaches a bearer access token and a device UUID header to outgoing API calls, then reacts to
 * authentication failures in the response. Requests to the listed public paths or under the
 * payment prefix pass through unchanged, as do requests without a usable token. For a 401, the
 * peeked body is checked first: device-kick codes schedule a background logout and re-send the
 * same request, while other 401s run a blocking token refresh and retry once with the new token. A
 * 403 carrying USER_SUSPENDED schedules a background suspension handler, and the response is still
 * returned.
 */
package com.selrotec.data.remote.subscription

import android.util.Log
import com.selrotec.data.remote.auth.isLegalOkHttpHeaderValue
import com.selrotec.data.remote.auth.sanitizeBearerTokenCandidate
import dagger.Lazy
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.EmptyCoroutineContext
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import unnamed.ApiErrorParser
import unnamed.BackgroundExecutor
import unnamed.UserAuthManager
import unnamed.UserDeviceManager

/**
 * OkHttp interceptor that:
 * 1. Adds Authorization: Bearer header with access token for protected endpoints
 * 2. On 401 response caused by a device kick, forces logout instead of refreshing
 * 3. On other 401 responses, attempts token refresh and retries once
 * 4. On 403 USER_SUSPENDED, forces local logout
 */
@Singleton
class UserAuthInterceptor @Inject constructor(
    private val userAuthManager: Lazy<UserAuthManager>,
    private val deviceManager: Lazy<UserDeviceManager>
) : Interceptor {

    companion object {
        private const val TAG = "UserAuthInterceptor"
        /**
         * Each entry is matched by suffix or substring against the encoded path, so a prefixed
         * path such as /v1/api/auth/logout is also skipped.
         */
        private val SKIP_AUTH_PATHS = listOf(
            "/api/auth/sms/send",
            "/api/auth/login/sms",
            "/api/auth/login/guest",
            "/api/auth/token/refresh",
            "/api/auth/logout",
            "/api/subscription/public-key",
            "/api/subscription/verify-token"
        )
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val path = originalRequest.url.encodedPath

        // Skip auth for public endpoints
        if (SKIP_AUTH_PATHS.any { path.endsWith(it) || path.contains(it) }) {
            return chain.proceed(originalRequest)
        }

        // Payment calls are sent without Authorization or device headers, whether the path is the
        // bare /api/payment or anything under it.
        if (path.startsWith("/api/payment/") || path == "/api/payment") {
            return chain.proceed(originalRequest)
        }

        // Shared by the first attempt and the post-refresh retry. header() replaces any existing
        // value, and an IllegalArgumentException from the builder becomes null so that callers
        // fall back to the unauthenticated request.
        val buildAuthedRequest: (String) -> Request? = { bearerToken ->
            try {
                originalRequest.newBuilder()
                    .header("Authorization", "Bearer $bearerToken")
                    .header("X-Device-UUID", deviceManager.get().getDeviceUuid())
                    .build()
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "OkHttp rejected Authorization header", e)
                null
            }
        }

        val accessRaw = sanitizeBearerTokenCandidate(userAuthManager.get().accessToken)
        // A null or empty token, or one with characters OkHttp would refuse, sends the request
        // unauthenticated instead of failing.
        if (accessRaw.isNullOrEmpty()) {
            return chain.proceed(originalRequest)
        }
        if (!isLegalOkHttpHeaderValue(accessRaw)) {
            Log.w(TAG, "Access token has illegal HTTP header characters; skip Authorization (len=${accessRaw.length})")
            return chain.proceed(originalRequest)
        }

        val authedRequest = buildAuthedRequest(accessRaw) ?: return chain.proceed(originalRequest)
        val response = chain.proceed(authedRequest)

        if (response.code == 401) {
            // The body is peeked, up to 8192 bytes, so it can be inspected. The response is then
            // closed because every branch below issues a new proceed call.
            val peeked = response.peekBody(8192).bytes()
            val responseBody = String(peeked, Charsets.UTF_8)
            response.close()

            // Check for remote kick BEFORE attempting refresh
            val code = ApiErrorParser.parseErrorCode(responseBody)
            // The plain text search is used only when no error code could be parsed, so a parsed
            // unrelated code is never treated as a kick.
            val isKicked = when (code) {
                "DEVICE_KICKED" -> true
                "DEVICE_KICKED_REMOTE_ACTIVE" -> true
                else -> code == null && responseBody.contains("DEVICE_KICKED")
            }
            if (isKicked) {
                val reason = ApiErrorParser.parseKickedMessage(responseBody)
                Log.w(TAG, "Device session invalid (code=$code), forcing logout")
                // Logout runs asynchronously, and the request continues here without waiting for
                // it.
                BackgroundExecutor.launchSuspend {
                    userAuthManager.get().handleDeviceKicked(reason)
                }
                // Don't refresh; re-send the request with the current token
                return chain.proceed(authedRequest)
            }

            // Try to refresh token and retry
            Log.d(TAG, "Received 401, attempting token refresh...")
            // Captured before the refresh so that a logout caused by a failed refresh can be
            // detected afterwards.
            val wasLoggedInBeforeRefresh = userAuthManager.get().isLoggedIn.value
            // Blocks the calling network thread until the refresh finishes. A null result means
            // there is no new token.
            val newToken = BackgroundExecutor.runSuspend(EmptyCoroutineContext) {
                userAuthManager.get().refreshToken()
            }

            val newSanitized = sanitizeBearerTokenCandidate(newToken)
            if (newSanitized != null && isLegalOkHttpHeaderValue(newSanitized)) {
                Log.d(TAG, "Token refreshed, retrying request...")
                val retryRequest = buildAuthedRequest(newSanitized) ?: return chain.proceed(originalRequest)
                return chain.proceed(retryRequest)
            }
            // Separates a token that was returned but rejected from a refresh that returned
            // nothing.
            if (newToken != null) {
                Log.e(TAG, "Refreshed access token invalid for HTTP headers")
            }

            Log.w(TAG, "Token refresh failed, returning 401")
            // Emit suspension event if user was logged out
            if (wasLoggedInBeforeRefresh && !userAuthManager.get().isLoggedIn.value) {
                BackgroundExecutor.launchSuspend {
                    userAuthManager.get().suspensionEventFlow.emit(Unit)
                }
            }
            // After a failed refresh, the original authenticated request is sent again and its
            // response is returned.
            return chain.proceed(authedRequest)
        }

        // Check for user suspension in 403 response
        if (response.code == 403) {
            // Any read failure yields an empty body, so reading cannot throw out of the
            // interceptor.
            val body = try { response.peekBody(8192).string() } catch (_: Exception) { "" }
            val suspendedCode = ApiErrorParser.parseErrorCode(body)
            if (suspendedCode == "USER_SUSPENDED") {
                Log.w(TAG, "USER_SUSPENDED from API, forcing local logout")
                val reason = ApiErrorParser.parseSuspendedMessage(body)
                BackgroundExecutor.launchSuspend {
                    userAuthManager.get().handleAccountSuspended(reason)
                }
            }
        }

        // Responses other than 401 are returned as received, including a 403 after any suspension
        // handling.
        return response
    }
}
