/*
 * Keeps the Baidu netdisk OAuth login of the signed-in app user in a SharedPreferences file named
 * after that user's id. Its login state, last error and reauth requests are published as flows. A
 * login finishes in handleOAuthCallbackUrl, which either stores a token found in the redirect or
 * exchanges the code through requestToken. Callers get tokens from ensureValidAccessToken, which
 * refreshes under refreshLock shortly before expiry and logs out when the refresh token is missing
 * or refused. Every method reads prefs as last set, so syncAccountContextFromUserAuth has to run
 * when the app user changes.
 */
package com.selrotec.data.remote.auth

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import com.selrotec.data.remote.baidu.BaiduNetdiskService
import dagger.Lazy
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import unnamed.UserAuthManager

/**
 * The linked Baidu netdisk account: the OAuth login that a WebView finishes on [REDIRECT_URI], the
 * stored token and its refresh, and the prompts to log in again. Each app user keeps their own
 * Baidu login.
 */
@Singleton
class BaiduAuthService @Inject constructor(
    private val prefsStore: BaiduAccountPrefsStore,
    private val baiduNetdiskServiceLazy: Lazy<BaiduNetdiskService>,
    private val userAuthManager: UserAuthManager,
    @Named("BaiduOkHttp") private val okHttpClient: OkHttpClient,
) {
    companion object {
        private const val TAG = "BaiduAuth"
        const val CLIENT_ID = "YOUR_BAIDU_APP_KEY"
        const val CLIENT_SECRET = "YOUR_BAIDU_SECRET_KEY"
        const val REDIRECT_URI = "selrotec://baidu/oauth"
        const val OAUTH_BASE_URL = "https://openapi.baidu.com/oauth/2.0/"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_EXPIRES_AT = "expires_at"

        /** A token this close to its expiry is refreshed before use. */
        private const val REFRESH_MARGIN_MS = 5 * 60 * 1000L
    }

    /**
     * Makes refreshes run one after another, so a later refresh reads the refresh token an earlier
     * one just stored.
     */
    private val refreshLock = Mutex()

    @Volatile
    private var prefs: SharedPreferences = prefsFor(userAuthManager.currentUser.value?.id)

    /**
     * Seeded only from whether an access token is stored; expiry is not checked here.
     */
    private val _isAuthenticated = MutableStateFlow(prefs.getString(KEY_ACCESS_TOKEN, null) != null)

    /**
     * Both this property's getter and the function below would be named isAuthenticated on the
     * JVM; the JvmName keeps them apart.
     */
    @get:JvmName("authenticatedState")
    val isAuthenticated: StateFlow<Boolean> = _isAuthenticated.asStateFlow()

    fun isAuthenticated(): StateFlow<Boolean> = isAuthenticated

    private val _lastAuthErrorMessage = MutableStateFlow<String?>(null)
    val lastAuthErrorMessage: StateFlow<String?> = _lastAuthErrorMessage.asStateFlow()

    /**
     * tryEmit never suspends: an event is dropped when the single buffer slot is full, and it is
     * not kept when nobody collects.
     */
    private val _reauthEvents = MutableSharedFlow<BaiduReauthRequest>(extraBufferCapacity = 1)
    val reauthEvents: SharedFlow<BaiduReauthRequest> = _reauthEvents.asSharedFlow()

    /**
     * A null user id maps to the guest file, so signed-out use keeps a login of its own.
     */
    private fun prefsFor(userId: String?): SharedPreferences =
        prefsStore.context.getSharedPreferences("selrotec_baidu_auth_" + (userId ?: "guest"), Context.MODE_PRIVATE)

    /** Switches to the Baidu login of the app user now signed in. */
    fun syncAccountContextFromUserAuth() {
        // The flag is recomputed from the newly chosen file; lastAuthErrorMessage keeps its value.
        prefs = prefsFor(userAuthManager.currentUser.value?.id)
        _isAuthenticated.value = prefs.getString(KEY_ACCESS_TOKEN, null) != null
    }

    /** The page the login WebView opens. */
    fun authorizeUrl(): String = (OAUTH_BASE_URL + "authorize").toHttpUrl().newBuilder()
        .addQueryParameter("response_type", "code")
        .addQueryParameter("client_id", CLIENT_ID)
        .addQueryParameter("redirect_uri", REDIRECT_URI)
        .addQueryParameter("scope", "basic,netdisk")
        .addQueryParameter("display", "mobile")
        .build().toString()

    fun isOAuthCallbackUrl(url: String): Boolean = url.startsWith(REDIRECT_URI)

    /**
     * Finishes a login from the callback URL: an authorization code is exchanged for a token, and
     * a token in the fragment is stored as it is.
     */
    suspend fun handleOAuthCallbackUrl(url: String): BaiduOAuthRedirectHandleResult {
        if (!isOAuthCallbackUrl(url)) return BaiduOAuthRedirectHandleResult.NotForOurOAuth
        val uri = Uri.parse(url)
        // Parses the fragment as a query string by placing it after the redirect URI. Example: a
        // redirect ending in #access_token=abc&expires_in=3600 yields access_token abc and
        // expires_in 3600.
        val fragment = uri.fragment?.let { Uri.parse("$REDIRECT_URI?$it") }
        // When both carry a name, the query's value wins over the fragment's.
        fun param(name: String) = uri.getQueryParameter(name) ?: fragment?.getQueryParameter(name)
        // An error parameter ends the login before any token is read; error_description, if
        // present, becomes the message.
        param("error")?.let { error ->
            return BaiduOAuthRedirectHandleResult.HandledFailure(param("error_description") ?: error)
        }
        return try {
            val token = param(KEY_ACCESS_TOKEN)
            val code = param("code")
            when {
                // A token in the redirect wins over a code; a missing or non-numeric expires_in
                // stores expiry 0.
                token != null -> saveToken(token, param(KEY_REFRESH_TOKEN), param("expires_in")?.toLongOrNull())
                code != null -> requestToken("authorization_code", "code" to code, "redirect_uri" to REDIRECT_URI)
                else -> return BaiduOAuthRedirectHandleResult.HandledFailure("授权回调缺少 code")
            }
            BaiduOAuthRedirectHandleResult.HandledSuccess
        } catch (e: Exception) {
            // Any exception, including an OpenApiError from the code exchange, becomes a
            // HandledFailure carrying its message.
            Log.w(TAG, "OAuth callback failed", e)
            BaiduOAuthRedirectHandleResult.HandledFailure(e.message ?: "登录失败")
        }
    }

    /** The current token, refreshed first when it is about to expire. */
    suspend fun ensureValidAccessToken(): String {
        val token = prefs.getString(KEY_ACCESS_TOKEN, null) ?: throw BaiduAuthException.Unauthorized("未登录百度网盘")
        val expiresAt = prefs.getLong(KEY_EXPIRES_AT, 0L)
        // Expiry 0 means unknown and never triggers a refresh. Example: expiresAt 10,000,000 ms
        // refreshes once the clock passes 9,700,000.
        if (expiresAt > 0L && System.currentTimeMillis() > expiresAt - REFRESH_MARGIN_MS) {
            return forceRefreshAccessToken()
        }
        return token
    }

    /** Gets a new token with the refresh token; a refused refresh logs out. */
    suspend fun forceRefreshAccessToken(): String = refreshLock.withLock {
        val refreshToken = prefs.getString(KEY_REFRESH_TOKEN, null)
        if (refreshToken == null) {
            // Without a refresh token the login cannot be renewed, so it is dropped before
            // throwing.
            logout()
            throw BaiduAuthException.Unauthorized("登录已过期，请重新登录")
        }
        try {
            requestToken("refresh_token", KEY_REFRESH_TOKEN to refreshToken)
        } catch (e: BaiduAuthException.OpenApiError) {
            // Only 400 and 401 count as a refused refresh. Other codes rethrow and keep the login,
            // including a successful reply that lacks a token.
            if (e.code in 400..401) {
                logout()
                throw BaiduAuthException.Unauthorized(e.message)
            }
            throw e
        }
    }

    /** Step 2 of a refresh the user asked for: a forced refresh; true when it worked. */
    suspend fun manualRefreshTokenStep2(context: Context, phone: String?, userId: String?): Boolean {
        Log.i(TAG, "manual refresh user=$userId")
        return try {
            forceRefreshAccessToken()
            true
        } catch (e: Exception) {
            // The failure is not rethrown; its message goes to lastAuthErrorMessage instead.
            _lastAuthErrorMessage.value = e.message
            false
        }
    }

    /** [url] with the current access_token in its query; unchanged when there is no login. */
    fun appendToken(url: String): String {
        val token = prefs.getString(KEY_ACCESS_TOKEN, null) ?: return url
        val parsed = url.toHttpUrlOrNull() ?: return url
        // setQueryParameter replaces any access_token already in the URL.
        return parsed.newBuilder().setQueryParameter(KEY_ACCESS_TOKEN, token).build().toString()
    }

    /** The account is restricted on Baidu's side (errno 20011): the login is dropped. */
    fun reportAuthLimitAndLogout() {
        _lastAuthErrorMessage.value = "百度账号权限限制，请联系管理人员添加白名单"
        logout()
    }

    fun triggerReauthIfNeeded(reason: String) {
        // A reauth event is emitted only while logged out.
        if (!_isAuthenticated.value) {
            _reauthEvents.tryEmit(BaiduReauthRequest(reason))
        }
    }

    fun logout() {
        // Clears every key in the current user's file, not just the tokens.
        prefs.edit().clear().apply()
        _isAuthenticated.value = false
        // The netdisk service is taken from Lazy here rather than at construction; its file list
        // cache and task records are reset along with the login.
        val netdisk = baiduNetdiskServiceLazy.get()
        netdisk.resetFileListCache()
        netdisk.clearApaasTaskRecords()
    }

    /** The login for a backup; null when there is none. */
    fun getAuthData(): Map<String, Any>? {
        val token = prefs.getString(KEY_ACCESS_TOKEN, null) ?: return null
        // Expiry is included even when it is 0.
        val data = mutableMapOf<String, Any>(KEY_ACCESS_TOKEN to token, KEY_EXPIRES_AT to prefs.getLong(KEY_EXPIRES_AT, 0L))
        prefs.getString(KEY_REFRESH_TOKEN, null)?.let { data[KEY_REFRESH_TOKEN] = it }
        return data
    }

    fun restoreAuthData(data: Map<String, Any>) {
        // Data without a string access token is ignored.
        val token = data[KEY_ACCESS_TOKEN] as? String ?: return
        // Passing a null refresh token to putString removes that key.
        prefs.edit()
            .putString(KEY_ACCESS_TOKEN, token)
            .putString(KEY_REFRESH_TOKEN, data[KEY_REFRESH_TOKEN] as? String)
            // Gson reads numbers as Double.
            .putLong(KEY_EXPIRES_AT, (data[KEY_EXPIRES_AT] as? Number)?.toLong() ?: 0L)
            .apply()
        // Unlike saveToken, this leaves lastAuthErrorMessage unchanged.
        _isAuthenticated.value = true
    }

    private fun saveToken(token: String, refreshToken: String?, expiresInSec: Long?) {
        // A reply without a refresh token keeps the stored one. Expiry is absolute: expires_in
        // 3600 at 1,000,000 ms stores 4,600,000; no expires_in stores 0.
        prefs.edit()
            .putString(KEY_ACCESS_TOKEN, token)
            .putString(KEY_REFRESH_TOKEN, refreshToken ?: prefs.getString(KEY_REFRESH_TOKEN, null))
            .putLong(KEY_EXPIRES_AT, expiresInSec?.let { System.currentTimeMillis() + it * 1000L } ?: 0L)
            .apply()
        _lastAuthErrorMessage.value = null
        _isAuthenticated.value = true
    }

    /** Calls the token endpoint with [grantType] and stores the answer; returns the new token. */
    private suspend fun requestToken(grantType: String, vararg params: Pair<String, String>): String =
        withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher because execute() blocks; every parameter travels in the
            // query string of a GET.
            val url = (OAUTH_BASE_URL + "token").toHttpUrl().newBuilder()
                .addQueryParameter("grant_type", grantType)
                .apply { params.forEach { (k, v) -> addQueryParameter(k, v) } }
                .addQueryParameter("client_id", CLIENT_ID)
                .addQueryParameter("client_secret", CLIENT_SECRET)
                .build()
            okHttpClient.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                val body = response.body?.string().orEmpty()
                // A body that is not JSON leaves json null, so token is empty and the call fails
                // below.
                val json = runCatching { JSONObject(body) }.getOrNull()
                val token = json?.optString(KEY_ACCESS_TOKEN).orEmpty()
                // A success status without a token still fails, carrying that status code.
                if (!response.isSuccessful || token.isEmpty()) {
                    // The message prefers error_description, then error; it is null when neither
                    // is present.
                    val message = json?.optString("error_description")?.takeIf { it.isNotEmpty() }
                        ?: json?.optString("error")?.takeIf { it.isNotEmpty() }
                    throw BaiduAuthException.OpenApiError(response.code, message)
                }
                // A zero or missing expires_in stores expiry 0, which turns off the early refresh
                // in ensureValidAccessToken.
                saveToken(token, json?.optString(KEY_REFRESH_TOKEN)?.takeIf { it.isNotEmpty() }, json?.optLong("expires_in")?.takeIf { it > 0L })
                token
            }
        }
}
