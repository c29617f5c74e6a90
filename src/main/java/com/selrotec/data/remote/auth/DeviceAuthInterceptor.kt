/*
 * Attaches a device session token as an OkHttp `Authorization: Bearer` header to requests for the
 * app's backends and for local or private-network hosts. It also reacts to 403 and 401 responses
 * from those hosts. `intercept` lets device bootstrap paths and other hosts pass through
 * untouched. Otherwise `buildRequestWithDeviceAuth` fetches and checks the token by blocking on
 * `DeviceAuthManager`, and `requestWithAuthorizationBearer` sets the header or leaves the request
 * unchanged. A 403 `USER_SUSPENDED` starts a background logout, and other 403s are logged with
 * diagnostics. A 401 clears and refetches the device token and retries once, then hands a second
 * 401 to `handle401AfterDeviceRetry`, which may refresh the user access token and retry again.
 */
package com.selrotec.data.remote.auth

import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import javax.inject.Inject
import kotlin.coroutines.EmptyCoroutineContext
import okhttp3.Interceptor
import okhttp3.Response
import unnamed.ApiErrorParser
import unnamed.AppLogger
import unnamed.BackgroundExecutor
import unnamed.LogCategory
import unnamed.UserAuthManager

/**
 * Both managers are resolved late: the provider is queried once per intercepted request, and the
 * lazy user manager only when a 403 suspension or a second 401 needs it.
 */
class DeviceAuthInterceptor @Inject constructor(
    private val deviceAuthProvider: javax.inject.Provider<DeviceAuthManager>,
    private val userAuthManager: dagger.Lazy<UserAuthManager>
) : Interceptor {

    companion object {
        private const val TAG = "DeviceAuthInterceptor"

        /**
         * Device bootstrap / refresh / attest / assert paths, which are passed through without device auth
         * and without the 401 refresh.
         */
        fun isDeviceBootstrapPath(encodedPath: String): Boolean {
            // Three paths must match exactly and two are prefix matches, so "/api/device/attest/x"
            // is skipped but "/api/device/attest" with no trailing slash is not.
            return encodedPath == "/api/device/bootstrap" ||
                encodedPath == "/api/device/bootstrap/attest" ||
                encodedPath == "/api/device/refresh" ||
                encodedPath.startsWith("/api/device/attest/") ||
                encodedPath.startsWith("/api/device/assert/")
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val urlString = originalRequest.url.toString()

        // Skip device-auth bootstrap endpoints
        if (isDeviceBootstrapPath(originalRequest.url.encodedPath)) {
            // These requests go out with no Authorization header and never reach the 403 or 401
            // handling below.
            return chain.proceed(originalRequest)
        }

        // Apply only to the app's backends and local / private-network hosts
        val host = originalRequest.url.host
        // The three domains match themselves or any subdomain. The IP checks are plain string
        // prefixes, so any host beginning with "172." qualifies.
        val isCloudBackendRequest = isHostOrSubdomain(host, "api-cn.example") ||
            isHostOrSubdomain(host, "api-legacy.example") ||
            isHostOrSubdomain(host, "api-main.example") ||
            host.startsWith("10.10.") ||
            host == "10.0.2.2" ||
            host == "localhost" ||
            host.startsWith("172.") ||
            host.startsWith("192.168.")

        if (!isCloudBackendRequest) {
            return chain.proceed(originalRequest)
        }

        // Attach the device session token as Authorization: Bearer.
        val deviceAuth = deviceAuthProvider.get()
        // If building the header throws, the request is sent without Authorization and the stored
        // token is cleared in the background. `rawToken` becomes null, which the 403 log reports
        // as "null".
        val (requestAfterDeviceAuth, rawToken) = try {
            buildRequestWithDeviceAuth(originalRequest, urlString, deviceAuth)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Refused to build Authorization (OkHttp header rules)", e)
            AppLogger.log(
                LogCategory.ERROR,
                "Auth: 构建 Authorization 失败",
                "url=$urlString\n${e.message}"
            )
            try {
                BackgroundExecutor.launchInBackground {
                    deviceAuth.clearSessionToken()
                }
            } catch (_: Exception) {
            }
            originalRequest to null
        }

        // This is a `var` because the 401 branch swaps in the retry's response.
        var response = chain.proceed(requestAfterDeviceAuth)

        // 403 USER_SUSPENDED: force logout and hand the response back unchanged
        if (response.code == 403) {
            var body = ""
            try {
                // `peekBody` copies at most 8192 bytes without consuming the body, so the response
                // returned below can still be read in full by the caller.
                body = response.peekBody(8192).string()
            } catch (_: Exception) {
            }
            // The logout runs in the background so this network thread is not blocked. The
            // response skips both the diagnostics and the 401 handling.
            if (ApiErrorParser.parseErrorCode(body) == "USER_SUSPENDED") {
                Log.w(TAG, "USER_SUSPENDED on device-auth client (${originalRequest.url.encodedPath}), forcing logout")
                val message = ApiErrorParser.parseErrorMessage(body)
                BackgroundExecutor.launchInBackground {
                    userAuthManager.get().handleAccountSuspended(message)
                }
                return response
            }
        }

        // 403: output detailed diagnostics (Cloudflare Access / nginx / account restriction etc.)
        // Skip the known-normal case: subscription/refresh-token returning 403 NO_ACTIVE_SUBSCRIPTION
        if (response.code == 403) {
            // Suspended responses have already returned, so only other 403s reach here. Example: a
            // 403 on ".../subscription/refresh-token" whose first 512 bytes contain
            // `NO_ACTIVE_SUBSCRIPTION` is not logged, and a failed peek counts as "do not skip".
            val skipBecauseNoActiveSubscription = try {
                originalRequest.url.encodedPath.contains("subscription/refresh-token") &&
                    response.peekBody(512).string().contains("NO_ACTIVE_SUBSCRIPTION")
            } catch (_: Exception) { false }

            if (!skipBecauseNoActiveSubscription) {
                // Only the length and the first 8 characters of the token are logged, never the
                // whole value.
                val deviceSessionLog = if (rawToken != null) {
                    "len=${rawToken.length}, prefix=${rawToken.take(8)}…"
                } else {
                    "null"
                }
                // Header values are reduced to presence: the client id shows only its length, and
                // the secret shows only present or missing.
                val clientIdHeader = requestAfterDeviceAuth.header("CF-Access-Client-Id")?.let { "present(${it.length})" } ?: "missing"
                val clientSecretHeader = requestAfterDeviceAuth.header("CF-Access-Client-Secret")?.let { "present" } ?: "missing"
                // Any URL containing the main domain gets the first diagnostic variant. Every
                // other host, local ones included, is reported under the second backend label.
                val isGetfilmer = urlString.contains("api-main.example")

                val diagnostics = StringBuilder().apply {
                    append("🚫 403 Forbidden 诊断\n")
                    append("URL: $urlString\n")
                    append("Method: ${originalRequest.method}\n")
                    append("Token: $deviceSessionLog\n")
                    if (isGetfilmer) {
                        append("Backend: Railway (api-main.example)\n")
                        append("CF-Access-Client-Id: $clientIdHeader\n")
                        append("CF-Access-Client-Secret: $clientSecretHeader\n")
                        append("可能原因: Cloudflare Access 策略拒绝 / Service Token 无效或过期")
                    } else {
                        append("Backend: ECS (api-cn.example)\n")
                        append("可能原因: 服务端鉴权拒绝 / nginx 访问控制 / IP 限制 / Token 无效")
                    }
                }.toString()
                Log.w(TAG, "403 detected: $diagnostics")
                AppLogger.log(LogCategory.ERROR, "Auth: 403 Forbidden ${originalRequest.url.encodedPath}", diagnostics)
            }
        }

        // 401: refresh device session then retry once
        if (response.code == 401) {
            Log.d(TAG, "401 detected (url: $urlString). Attempting to refresh token.")
            AppLogger.log(LogCategory.INFO, "Auth: 401 → 尝试刷新 token", "url=$urlString")
            // The 401 response is closed so its connection is released before the same chain
            // proceeds again.
            response.close()

            // Force refresh: clear the session token, then fetch a new one
            val newToken = try {
                // This blocks the calling thread until the refresh finishes. Any exception becomes
                // null, which leads to the plain-request fallback below.
                BackgroundExecutor.runBlocking(EmptyCoroutineContext) {
                    deviceAuth.clearSessionToken()
                    deviceAuth.ensureSessionToken()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to refresh token after 401", e)
                AppLogger.log(LogCategory.ERROR, "Auth: token 刷新失败", "url=$urlString\nerror=${e.javaClass.simpleName}: ${e.message}")
                null
            }
            val safeNewToken = sanitizeBearerTokenCandidate(newToken)
            if (safeNewToken == null || !isLegalOkHttpHeaderValue(safeNewToken)) {
                // A failed refresh was already logged in the catch, so this extra log fires only
                // when a token came back but failed validation.
                if (newToken != null) {
                    Log.e(TAG, "Refreshed token still invalid for HTTP headers")
                    AppLogger.log(LogCategory.ERROR, "Auth: 刷新后的 token 仍非法", "url=$urlString")
                }
                // The fallback sends the caller's request with no Authorization, and its response
                // is returned without any further 401 check.
                return chain.proceed(originalRequest)
            }
            AppLogger.log(
                LogCategory.INFO,
                "Auth: 设备会话刷新成功，重试请求",
                "url=$urlString\nnewDeviceSessionLen=${safeNewToken.length}"
            )

            // The retry is built from the caller's request, so the rejected Authorization value is
            // replaced and all other caller headers are kept. Only one device-token retry happens
            // per call.
            val newRequest = requestWithAuthorizationBearer(originalRequest, safeNewToken)
            var retryResponse = chain.proceed(newRequest)

            // If the retry still returns 401, try the user access token path.
            if (retryResponse.code == 401) {
                retryResponse = handle401AfterDeviceRetry(
                    chain = chain,
                    originalPreDevice = originalRequest,
                    lastRequest = newRequest,
                    response401 = retryResponse,
                    urlString = urlString,
                )
            }

            response = retryResponse
        }

        return response
    }

    /**
     * With domain "api.example", "V2.API.example" matches after lowercasing, while "myapi.example"
     * does not because the leading dot is required.
     */
    private fun isHostOrSubdomain(host: String, domain: String): Boolean {
        val normalized = host.lowercase()
        return normalized == domain || normalized.endsWith(".$domain")
    }

    /**
     * Returns the request to send, paired with the token as first fetched before sanitizing. That
     * raw value is used only for the 403 diagnostics.
     */
    private fun buildRequestWithDeviceAuth(
        request: okhttp3.Request,
        urlString: String,
        deviceAuth: DeviceAuthManager,
    ): Pair<okhttp3.Request, String?> {
        // A fetch failure yields null, so the request goes out without Authorization instead of
        // failing here.
        val rawToken = try {
            BackgroundExecutor.runBlocking(EmptyCoroutineContext) {
                deviceAuth.ensureSessionToken()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get session token", e)
            AppLogger.log(LogCategory.ERROR, "Auth: 获取 token 失败", "url=$urlString\nerror=${e.javaClass.simpleName}: ${e.message}")
            null
        }

        val token = sanitizeBearerTokenCandidate(rawToken)
        var tokenToUse = token
        // An unusable token triggers exactly one clear-and-refetch. If the refetch throws or is
        // still illegal, `tokenToUse` stays null and no header is set.
        if (token != null && !isLegalOkHttpHeaderValue(token)) {
            Log.w(TAG, "Session token has illegal HTTP header chars (len=${token.length}); clearing")
            AppLogger.log(
                LogCategory.ERROR,
                "Auth: token 含非法字符，已清除",
                "url=$urlString\nOkHttp 要求 Authorization 仅含 ASCII 可打印字符，本地 token 可能已损坏。"
            )
            tokenToUse = null
            try {
                val refreshedRaw = BackgroundExecutor.runBlocking(EmptyCoroutineContext) {
                    deviceAuth.clearSessionToken()
                    deviceAuth.ensureSessionToken()
                }
                tokenToUse = sanitizeBearerTokenCandidate(refreshedRaw)?.takeIf { t ->
                    isLegalOkHttpHeaderValue(t)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to recover after invalid token", e)
            }
        }

        // The second value stays the first raw token even when the recovery above swapped in a new
        // one.
        return requestWithAuthorizationBearer(request, tokenToUse) to rawToken
    }

    /**
     * Second 401 after device refresh: try user access token refresh when needed.
     */
    private fun handle401AfterDeviceRetry(
        chain: Interceptor.Chain,
        originalPreDevice: okhttp3.Request,
        lastRequest: okhttp3.Request,
        response401: Response,
        urlString: String,
    ): Response {
        // Presence is read from the caller's request, before any device header was added; an empty
        // value counts as absent.
        val hadUserAccessToken = !originalPreDevice.header("X-Selrotec-User-Access-Token").isNullOrEmpty()
        val userAuth = userAuthManager.get()
        // With neither a user token header nor a logged-in user, there is nothing to refresh, so
        // the 401 goes back to the caller.
        if (!hadUserAccessToken && !userAuth.isLoggedInFlow.value) {
            // No user-access context; the device retry already happened — surface 401 to caller.
            return response401
        }

        // If peeking fails, the body is treated as empty, and a request without a user token then
        // falls through to returning the 401.
        val bodyStr = try {
            response401.peekBody(8192).string()
        } catch (e: Exception) {
            Log.w(TAG, "401 follow-up: peek body failed", e)
            ""
        }
        // Without a user access token, only refresh the user token when the error is INVALID_TOKEN.
        if (!hadUserAccessToken && !bodyStr.contains("INVALID_TOKEN")) {
            val errorCode: String? = try {
                val element: JsonElement? = JsonParser.parseString(bodyStr).takeIf { it.isJsonObject }
                val json: JsonObject? = element?.asJsonObject
                json?.get("code")?.takeIf { it.isJsonPrimitive }?.asString
            } catch (_: Exception) {
                null
            }
            if (errorCode != "INVALID_TOKEN") {
                return response401
            }
        }

        // Closed here because from this point on the method always proceeds with a new request.
        response401.close()

        // Captured before the refresh so that a logout happening during `refreshToken` can be
        // detected afterwards.
        val wasLoggedIn = userAuth.isLoggedInFlow.value

        // Exceptions thrown by `refreshToken` are not caught here and leave `intercept` directly.
        val newAccessToken = BackgroundExecutor.runBlocking(EmptyCoroutineContext) {
            userAuth.refreshToken()
        }
        val newAccessTokenSafe = newAccessToken?.let { sanitizeBearerTokenCandidate(it) }
        if (newAccessTokenSafe != null && isLegalOkHttpHeaderValue(newAccessTokenSafe)) {
            // Only the user token header is replaced; the refreshed device Authorization from the
            // previous retry is kept.
            val newRequest = lastRequest.newBuilder()
                .header("X-Selrotec-User-Access-Token", newAccessTokenSafe)
                .build()
            AppLogger.log(LogCategory.INFO, "Auth: 401 后已刷新用户 JWT，再次重试", "url=$urlString")
            return chain.proceed(newRequest)
        }
        val userAuthManagerForAccountSuspension = userAuth
        // If the user went from logged in to logged out across the refresh,
        // `accountSuspendedEvent` is emitted in the background before the last request is resent
        // unchanged.
        if (wasLoggedIn && !userAuthManagerForAccountSuspension.isLoggedInFlow.value) {
            BackgroundExecutor.launchInBackground {
                userAuthManagerForAccountSuspension.accountSuspendedEvent.emit(Unit)
            }
        }
        // Retry the last request as-is.
        return chain.proceed(lastRequest)
    }

    /**
     * Attaches Authorization: Bearer <token>. If value is invalid for OkHttp, returns a request without Authorization
     * so callers do not crash on [okhttp3.Request.Builder.build].
     */
    private fun requestWithAuthorizationBearer(
        originalRequest: okhttp3.Request,
        bearerToken: String?,
    ): okhttp3.Request {
        // Null or empty tokens return the request untouched, so any Authorization the caller set
        // survives.
        if (bearerToken.isNullOrEmpty()) return originalRequest
        if (!isLegalOkHttpHeaderValue(bearerToken)) {
            Log.w(TAG, "Skipping Authorization: token failed last-chance header validation")
            return originalRequest
        }
        // `header` replaces any existing Authorization value. The catch covers values that passed
        // the check above but that OkHttp still rejects.
        return try {
            originalRequest.newBuilder()
                .header("Authorization", "Bearer $bearerToken")
                .build()
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "OkHttp rejected Authorization header", e)
            AppLogger.log(LogCategory.ERROR, "Auth: Authorization 头被拒绝", e.message ?: "")
            originalRequest
        }
    }
}
