/*
 * Keeps the signed-in account's session: sending SMS codes, SMS login, logout and access/refresh
 * token renewal, with tokens and basic user info held both in memory and in encrypted preferences.
 * The constructor restores a saved session from those preferences, and UI code watches the login
 * and user state flows plus the session-message and suspension event streams. A successful login
 * saves the session, registers the device with the account (falling back to an older linking
 * endpoint) and then refreshes subscription state. refreshToken runs under one mutex and uses the
 * server's status code to keep the session, clear it, or call the kicked or suspended handlers.
 * Those handlers clear the session, local caches, entitlement, Pro status and subscription, then
 * notify the UI.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.selrotec.data.remote.auth.BaiduAuthService
import com.selrotec.data.remote.auth.DeviceAuthManager
import com.selrotec.data.remote.auth.ProManager
import com.selrotec.data.remote.subscription.AndroidUserRegisterRequest
import com.selrotec.data.remote.subscription.LinkDeviceSessionRequest
import com.selrotec.data.remote.subscription.LoginResponse
import com.selrotec.data.remote.subscription.LogoutRequest
import com.selrotec.data.remote.subscription.RefreshTokenRequest
import com.selrotec.data.remote.subscription.SendSmsRequest
import com.selrotec.data.remote.subscription.SmsLoginRequest
import com.selrotec.data.remote.subscription.SubscriptionApi
import com.selrotec.data.remote.subscription.UserInfo
import com.selrotec.data.repository.FilmRepository
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 用户认证管理器。
 * 管理：登录、登出、JWT Token 存储/刷新、用户信息。
 */
class UserAuthManager @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val subscriptionApi: SubscriptionApi,
    @Named("AuthRefresh") private val refreshSubscriptionApi: SubscriptionApi,
    private val gson: Gson,
    private val deviceIdProvider: UserDeviceManager,
    private val deviceAuthManagerLazy: dagger.Lazy<DeviceAuthManager>,
    private val localStateCleaner: EntitlementManager,
    private val proManager: ProManager,
    private val subscriptionStateStore: SubscriptionManager,
    private val filmRepositoryLazy: dagger.Lazy<FilmRepository>,
    private val subscriptionCacheLazy: dagger.Lazy<CacheExpiry>,
    private val localProfileStoreLazy: dagger.Lazy<LocalProfileStore>,
    private val accountCacheLazy: dagger.Lazy<PaymentManager>,
    private val baiduAuthServiceLazy: dagger.Lazy<BaiduAuthService>,
) {

    /**
     * Encrypted store for tokens and user fields: keys are encrypted with AES256-SIV and values
     * with AES256-GCM under a master key. Although it is lazy, init reads it, so it is built when
     * the manager is constructed.
     */
    private val prefs: SharedPreferences by lazy {
        EncryptedSharedPreferences.create(
            appContext,
            "pixel_capture_user_auth",
            MasterKey.Builder(appContext)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * 单飞锁，限制同一时间最多 1 个续期在途的请求。
     *
     * 这里保证：
     *  - 同一时刻只允许 1 个 refreshToken() 真正调网络。
     *  - 排队的协程唤醒后会先看「isAccessTokenValid()」，已被前一个刷新刷好就直接返回，
     *    不再发第二次 refresh。
     */
    private val refreshLock = Mutex()

    /**
     * Source of truth for the login state; only saveSession, clearSession and init change it.
     */
    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()
    /**
     * Both getters return the same StateFlow as isLoggedIn, so collectors of any of the three see
     * identical values.
     */
    val loggedInFlow: StateFlow<Boolean> get() = isLoggedIn
    val isLoggedInFlow: StateFlow<Boolean> get() = isLoggedIn

    /**
     * Null whenever no session is held; set together with _isLoggedIn by saveSession and cleared
     * by clearSession.
     */
    private val _currentUser = MutableStateFlow<UserInfo?>(null)
    val currentUser: StateFlow<UserInfo?> = _currentUser.asStateFlow()
    val userInfoFlow: StateFlow<UserInfo?> get() = currentUser

    // 会话事件（被踢/停用提示）通道；带缓冲，订阅者稍后订阅也能收到。
    private val sessionEventChannel = Channel<String>(Channel.BUFFERED)

    // 对外暴露：用于展示被踢/停用提示
    val sessionEvents: Flow<String> = sessionEventChannel.receiveAsFlow()

    // 账号被停用事件，保留最近一次
    private val _accountSuspendedEvents = MutableSharedFlow<Unit>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * With replay = 1 and DROP_OLDEST, emit never suspends and a collector that subscribes later
     * still receives the most recent suspension.
     */
    val accountSuspendedEvents: SharedFlow<Unit> = _accountSuspendedEvents.asSharedFlow()
    /**
     * Both internal getters return the same mutable flow, so other code in the module can emit
     * into the stream that UI collectors read.
     */
    internal val accountSuspendedEvent: MutableSharedFlow<Unit> get() = _accountSuspendedEvents
    internal val suspensionEventFlow: MutableSharedFlow<Unit> get() = _accountSuspendedEvents

    /**
     * Volatile so that readers outside refreshLock see the latest token written by login, refresh
     * or clearSession on another thread.
     */
    @Volatile
    internal var accessToken: String? = null

    @Volatile
    private var refreshToken: String? = null

    /**
     * Kotlin runs this after the property initializers above, so the flows and channel already
     * exist when the restored state is written into them.
     */
    init {
        // 从持久化存储恢复登录状态
        val savedLoggedIn = prefs.getBoolean(KEY_IS_LOGGED_IN, false)
        accessToken = prefs.getString(KEY_ACCESS_TOKEN, null)
        // The refresh token is loaded even when no session is restored, and refreshToken() can
        // still use it.
        refreshToken = prefs.getString(KEY_REFRESH_TOKEN, null)

        // A session is restored only when the saved flag is true and an access token is present;
        // otherwise both flows keep their signed-out defaults.
        if (savedLoggedIn && !accessToken.isNullOrEmpty()) {
            _currentUser.value = UserInfo(
                id = prefs.getString(KEY_USER_ID, "") ?: "",
                phone = prefs.getString(KEY_USER_PHONE, null),
                nickname = prefs.getString(KEY_USER_NICKNAME, null),
                isGuest = prefs.getBoolean(KEY_IS_GUEST, false)
            )
            _isLoggedIn.value = true
            Log.d(TAG, "Session restored: userId=${_currentUser.value?.id} isGuest=${_currentUser.value?.isGuest}")
        }
    }

    /**
     * 使用手机号 + 验证码登录。
     */
    suspend fun loginWithSms(phone: String, code: String): Result<UserInfo> {
        return try {
            // Device UUID, model and OS text are sent with the code so the server can bind the
            // login to this device.
            val request = SmsLoginRequest(
                phone = phone,
                code = code,
                deviceUuid = deviceIdProvider.getDeviceUuid(),
                deviceModel = Build.MODEL,
                osVersion = "Android ${Build.VERSION.RELEASE}"
            )
            val response = subscriptionApi.loginWithSmsRaw(request)
            if (!response.isSuccessful) {
                // Non-2xx responses are turned into a readable message by parseErrorMessage, for
                // example {"error":"bad code"} gives "bad code", and no session is saved.
                val errorMsg = parseErrorMessage(response.errorBody()?.string(), "登录失败")
                return Result.failure(Exception(errorMsg))
            }
            // A 2xx response with no body counts as a failed login.
            val bodyString = response.body()?.string()
                ?: return Result.failure(Exception("登录失败"))

            // 兼容两种返回结构：
            // 1) 直接的 {accessToken, refreshToken, user}
            // 2) 被序列化成 JSON 字符串的同一结构
            val loginData = parseLoginResponse(bodyString)
                ?: return Result.failure(Exception("登录响应格式异常，请稍后重试"))

            // 保存 Token 和用户信息
            saveSession(
                newAccessToken = loginData.accessToken,
                newRefreshToken = loginData.refreshToken,
                userInfo = loginData.user
            )

            // saveSession has already set _isLoggedIn and accessToken at this point, which
            // registerAndroidUser checks before it sends anything.
            Log.d(TAG, "SMS login success: userId=${loginData.user.id}")

            // 登录后立即注册设备到账号，然后检查订阅状态
            registerAndroidUser()

            // 立即检查订阅状态
            val statusResult = subscriptionStateStore.refreshSubscriptionStatus()
            // The entitlement token is fetched only when the status refresh succeeded and reported
            // true; a false result or a failure skips it without failing the login.
            if (statusResult.isSuccess && statusResult.getOrNull() == true) {
                // 有有效订阅，获取 Token
                subscriptionStateStore.refreshEntitlementToken()
            }

            Result.success(loginData.user)
        } catch (e: Exception) {
            Log.e(TAG, "SMS login failed", e)
            // Network errors get a fixed message; otherwise the exception's own message is passed
            // on, and a blank one falls back to the default text.
            val errorMsg = when {
                ApiErrorParser.isNetworkError(e) -> "网络错误"
                !e.message.isNullOrBlank() -> e.message ?: "登录失败"
                else -> "登录失败"
            }
            Result.failure(Exception(errorMsg))
        }
    }

    /**
     * 发送短信验证码。
     */
    suspend fun sendSmsCode(phone: String): Result<String> {
        return try {
            val response = subscriptionApi.sendSmsCode(
                SendSmsRequest(phone = phone)
            )
            // Error bodies are parsed the same way as in login, with the send-failed text as the
            // fallback.
            if (!response.isSuccessful) {
                val errorMsg = parseErrorMessage(response.errorBody()?.string(), "发送失败")
                return Result.failure(Exception(errorMsg))
            }
            val body = response.body()
            // A 2xx response with no body or an empty body counts as sent, with the default
            // message.
            if (body == null) {
                return Result.success("验证码已发送")
            }

            val raw = try {
                body.string()
            } catch (e: Exception) {
                // An unreadable body becomes an empty string, so it takes the empty-body success
                // path below.
                Log.w(TAG, "Failed to read SMS response body", e)
                ""
            }.trim()

            if (raw.isEmpty()) {
                return Result.success("验证码已发送")
            }

            try {
                val json = JsonParser.parseString(raw)
                when {
                    json.isJsonObject -> {
                        val obj = json.asJsonObject
                        // A missing "success" field defaults to true.
                        // {"success":false,"error":"x"} gives failure("x"), while {"message":"ok"}
                        // gives success("ok"). A field that cannot be read as the requested type
                        // can throw, and the inner catch then reports success with the raw text.
                        val success = obj["success"]?.asBoolean ?: true
                        val msg = obj["message"]?.asString
                            ?: obj["error"]?.asString
                            ?: "验证码已发送"
                        if (success) Result.success(msg) else Result.failure(Exception(msg))
                    }
                    // A bare JSON string body is used as the message; a blank one falls back to
                    // the default text.
                    json.isJsonPrimitive && json.asJsonPrimitive.isString -> {
                        val msg = json.asString.ifBlank { "验证码已发送" }
                        Result.success(msg)
                    }
                    else -> Result.success(raw)
                }
            } catch (e: Exception) {
                // 服务端返回了非 JSON（纯文本等），只要 2xx 就视为成功
                Result.success(raw.ifBlank { "验证码已发送" })
            }
        } catch (e: Exception) {
            Log.e(TAG, "Send SMS code failed", e)
            val errorMsg = when {
                ApiErrorParser.isNetworkError(e) -> "网络错误"
                !e.message.isNullOrBlank() -> e.message ?: "发送失败"
                else -> "发送失败"
            }
            Result.failure(Exception(errorMsg))
        }
    }

    /**
     * 用户登出。
     */
    suspend fun logout() {
        // The refresh token is read from prefs before clearSession wipes the file. A server
        // failure is only logged, so the local sign-out below always runs.
        try {
            subscriptionApi.logout(LogoutRequest(
                refreshToken = prefs.getString(KEY_REFRESH_TOKEN, null)
            ))
        } catch (e: Exception) {
            Log.w(TAG, "Server logout failed (ignored)", e)
        }
        // Local cleanup runs in the same order as in handleDeviceKicked: session, caches,
        // entitlement, Pro flag, subscription.
        clearSession()
        clearLocalCaches()
        localStateCleaner.clearEntitlement()
        proManager.setProStatus(false)
        subscriptionStateStore.clearSubscription()
        Log.d(TAG, "User logged out")
    }

    /**
     * 刷新 Access Token。
     *
     * 用 Mutex 单飞：同时只有 1 个刷新请求真正调网络，其他排队者直接使用刚刷好的 accessToken。
     */
    /** Refreshes the signed-in session's cached tokens on startup; signed out, nothing runs. */
    suspend fun syncCloudCache(navController: androidx.navigation.NavController) {
        // Goes through the same lock as every other refresh, so it cannot start a second network
        // refresh alongside one already running.
        if (isLoggedIn.value) refreshToken()
    }

    /**
     * Returns the usable access token or null. The kotlinx Mutex is not reentrant, so nothing
     * called inside this block, including handleDeviceKicked and handleAccountSuspended, may call
     * refreshToken() again.
     */
    suspend fun refreshToken(): String? = refreshLock.withLock {
        // 排队进来后第一件事：前面持有锁的协程可能已经刷新成功了。
        // 这里只看本地 JWT exp，不需要网络判断，零成本。
        if (isAccessTokenValid()) {
            Log.d(TAG, "Access token still valid after waiting on refresh lock; skip network refresh")
            return@withLock accessToken
        }

        // The in-memory value takes precedence; if it is null, the stored value is read and cached
        // in the field for later calls.
        val rt = refreshToken ?: prefs.getString(KEY_REFRESH_TOKEN, null)?.also {
            refreshToken = it
        }
        if (rt.isNullOrEmpty()) {
            Log.w(TAG, "No refresh token available")
            return@withLock null
        }

        try {
            // Uses the separately named API instance rather than the one used for login and
            // logout.
            val response = refreshSubscriptionApi.refreshToken(
                RefreshTokenRequest(refreshToken = rt)
            )

            if (response.isSuccessful) {
                val data = response.body()!!
                // 用返回的新 refreshToken（若有）替换旧值
                saveTokens(data.accessToken, data.refreshToken)
                saveUserInfo(data.user)
                val rotated = !data.refreshToken.isNullOrEmpty()
                Log.d(TAG, "Token refreshed successfully (rotated=$rotated)")
                data.accessToken
            } else {
                Log.e(TAG, "Token refresh failed: ${response.code()}")
                // Decision table: 401 without the revoked marker clears only the token session;
                // revoked with a valid JWT keeps it; revoked with an expired JWT runs the kicked
                // handler; 403 USER_SUSPENDED runs the suspended handler; any other failure keeps
                // the session only while the JWT is still valid.
                when (response.code()) {
                    401 -> {
                        val errorBody = response.errorBody()?.string().orEmpty()
                        // Detected by a substring match on the raw error body, not by parsing it.
                        val isExplicitRevoked = errorBody.contains("REFRESH_REVOKED")
                        if (!isExplicitRevoked) {
                            clearSession()
                            return@withLock null
                        }
                        // refresh token 已被吊销但本地 access JWT 仍未到期：视为并发刷新竞争，保留会话。
                        if (isAccessTokenValid()) {
                            Log.w(TAG, "Refresh token revoked but access JWT still valid; keep session (concurrent refresh race)")
                            return@withLock accessToken
                        }
                        // After the kicked handler the branch falls through to the null at the end
                        // of this block.
                        handleDeviceKicked(ApiErrorParser.extractKickedMessage(errorBody))
                    }
                    403 -> {
                        val errorBody = response.errorBody()?.string().orEmpty()
                        val errCode = ApiErrorParser.extractErrorCode(errorBody)
                        // A 403 with any other error code leaves the session untouched and still
                        // returns null.
                        if (errCode == "USER_SUSPENDED") {
                            handleAccountSuspended(ApiErrorParser.extractSuspendedMessage(errorBody))
                        }
                    }
                    else -> {
                        // 其他错误：若 access JWT 仍有效，保留会话等待下次请求再次触发刷新
                        if (isAccessTokenValid()) {
                            Log.w(TAG, "Token refresh HTTP ${response.code()} but access JWT still valid; keep session")
                            return@withLock accessToken
                        }
                    }
                }
                null
            }
        } catch (e: Exception) {
            // A thrown exception, such as a network error, is handled like the non-listed HTTP
            // codes: the session is kept if the JWT is still valid, and nothing is cleared
            // otherwise.
            Log.e(TAG, "Token refresh error", e)
            // 网络异常时 access JWT 仍有效则不清会话
            if (isAccessTokenValid()) {
                Log.w(TAG, "Token refresh threw but access JWT still valid; keep session")
                return@withLock accessToken
            }
            null
        }
    }

    // ── 设备注册（登录成功后注册设备；android-user/register 404 或出错时回退 link-device-session）──

    /**
     * 登录后将当前设备注册到账号（android-user/register）。
     * 404 或请求出错时回退 link-device-session。
     */
    internal suspend fun registerAndroidUser() {
        // Needs a saved session, so it must run after saveSession; when signed out it returns
        // without doing anything.
        if (!_isLoggedIn.value || accessToken.isNullOrBlank()) return
        try {
            val body = buildRegisterRequest()
            val response = subscriptionApi.registerAndroidUser(body)
            if (response.isSuccessful) {
                Log.d(TAG, "android-user/register OK")
                return
            }
            // Only a 404 falls back to the older endpoint; other HTTP errors just log and stop. A
            // thrown exception reaches the linkDeviceSession call after the catch.
            if (response.code() == 404) {
                Log.i(TAG, "android-user/register 404, fallback link-device-session")
                linkDeviceSession()
                return
            }
            Log.w(TAG, "android-user/register failed: HTTP ${response.code()}")
            return
        } catch (e: Exception) {
            Log.w(TAG, "android-user/register error, try legacy: ${e.message}")
        }
        linkDeviceSession()
    }

    /** 构建 android-user/register 的请求体 */
    private suspend fun buildRegisterRequest(): AndroidUserRegisterRequest {
        // A failure here is not caught in this method, so it propagates to registerAndroidUser's
        // catch and triggers the fallback.
        val uuid = deviceIdProvider.getDeviceUuid().trim()
        // A failing or blank session token becomes null, so registration is still sent with the
        // UUID alone.
        val session = try {
            deviceAuthManagerLazy.get().ensureSessionToken()?.trim()?.takeIf { it.isNotEmpty() }
        } catch (_: Exception) {
            null
        }
        // Handled the same way as the session token: an exception or blank value is sent as null.
        val debugId = try {
            deviceAuthManagerLazy.get().getDebugDeviceId().trim().takeIf { it.isNotEmpty() }
        } catch (_: Exception) {
            null
        }
        return AndroidUserRegisterRequest(
            deviceUuid = uuid,
            deviceSessionToken = session,
            bootstrapDeviceId = debugId,
            deviceModel = Build.MODEL,
            osVersion = "Android ${Build.VERSION.RELEASE}",
            appVersion = "1.1.11",
            platform = "android",
        )
    }

    /**
     * 旧版接口：将当前设备会话关联到用户账号。
     * 404 视为可选接口缺失，忽略并不影响登录。
     */
    private suspend fun linkDeviceSession() {
        try {
            // Without a device session token there is nothing to link, so the call is skipped
            // silently.
            val token = deviceAuthManagerLazy.get().ensureSessionToken()?.trim().orEmpty()

            if (token.isEmpty()) {
                return
            }

            val response = subscriptionApi.linkDeviceSession(
                LinkDeviceSessionRequest(deviceSessionToken = token)
            )
            if (response.isSuccessful) {
                Log.d(TAG, "link-device-session OK (legacy)")
                return
            }
            // Every outcome here, including exceptions, ends without an error to the caller, so
            // login never fails because of linking.
            if (response.code() == 404) {
                Log.i(TAG, "link-device-session 404 (optional)")
                return
            }
            Log.w(TAG, "link-device-session failed: HTTP ${response.code()}")
        } catch (e: Exception) {
            // 设备ID获取失败或网络错误，不影响登录流程
            Log.w(TAG, "link-device-session skipped: ${e.message}")
        }
    }

    /**
     * 账号已在其他设备登录，由 refresh 接口返回 401 + REFRESH_REVOKED 触发。
     * 清会话、清本地订阅，并把错误文案 emit 到 sessionEvents 让 UI 弹出。
     */
    internal suspend fun handleDeviceKicked(message: String?) {
        // Called only from refreshToken while refreshLock is held.
        Log.w(TAG, "Device kicked: clearing session and notifying UI")
        clearSession()
        clearLocalCaches()
        localStateCleaner.clearEntitlement()
        proManager.setProStatus(false)
        subscriptionStateStore.clearSubscription()
        // A null or blank server message is replaced by the default kicked text.
        val finalMsg = message?.trim()?.takeIf { it.isNotEmpty() }
            ?: "您的账号已在其他设备登录，请重新登录"
        // Channel.send 会在当前没有订阅者时也成功入队，订阅者首次订阅后会立刻收到
        sessionEventChannel.send(finalMsg)
    }

    /**
     * 账号被 refresh 接口判定为停用，由 refresh 返回 403 + USER_SUSPENDED 触发。
     * 与 handleDeviceKicked 一样清会话/清订阅态/发提示文案，另外发出 accountSuspendedEvents 事件。
     */
    internal suspend fun handleAccountSuspended(message: String?) {
        Log.w(TAG, "Account suspended: clearing session, Pro and subscription state")
        clearSession()
        clearLocalCaches()
        localStateCleaner.clearEntitlement()
        proManager.setProStatus(false)
        subscriptionStateStore.clearSubscription()
        val finalMsg = message?.trim()?.takeIf { it.isNotEmpty() }
            ?: "您的账号已被停用，请重新登录或联系客服。"
        // The message goes out before the suspension event, so a collector of both sees the text
        // first.
        sessionEventChannel.send(finalMsg)
        _accountSuspendedEvents.emit(Unit)
    }

    /** 内部：保存完整会话到持久化存储和内存 */
    private fun saveSession(newAccessToken: String, newRefreshToken: String, userInfo: UserInfo) {
        // Account switch check: if a different non-blank user was signed in, the old user's
        // entitlement, Pro flag and subscription are cleared first. On a first login (previous id
        // null) nothing is cleared.
        val previousUserId = _currentUser.value?.id
        if (!previousUserId.isNullOrBlank() && previousUserId != userInfo.id) {
            // 切换账号时清除本地权益缓存，避免旧用户 Pro 状态残留
            localStateCleaner.clearEntitlement()
            proManager.setProStatus(false)
            subscriptionStateStore.clearSubscription()
        }

        accessToken = newAccessToken
        refreshToken = newRefreshToken

        // commit() writes synchronously, so the token and user fields are on disk before the flows
        // below announce the login.
        val ok = prefs.edit()
            .putString(KEY_ACCESS_TOKEN, newAccessToken)
            .putString(KEY_REFRESH_TOKEN, newRefreshToken)
            .putString(KEY_USER_ID, userInfo.id)
            .putString(KEY_USER_PHONE, userInfo.phone)
            .putString(KEY_USER_NICKNAME, userInfo.nickname)
            .putBoolean(KEY_IS_GUEST, userInfo.isGuest)
            .putBoolean(KEY_IS_LOGGED_IN, true)
            .commit()
        if (!ok) {
            Log.w(TAG, "saveSession commit() returned false")
        }
        _currentUser.value = userInfo
        _isLoggedIn.value = true
    }

    /** 内部：登出时清除本地缓存 */
    private fun clearLocalCaches() {
        // Each Lazy is resolved on first use here, so these caches are created only when a
        // sign-out or kick happens.
        filmRepositoryLazy.get().clearMyOrdersCache()
        val subscriptionCache = subscriptionCacheLazy.get()
        // The cache's prefs file is cleared asynchronously with apply(), while its in-memory value
        // and expiry are reset at once.
        subscriptionCache.prefs.edit().clear().apply()
        subscriptionCache.cachedValue = null
        subscriptionCache.cachedExpiry = null
        subscriptionCache.onCleared()
        localProfileStoreLazy.get().prefs.edit().clear().apply()
        accountCacheLazy.get().clearPendingOrder()
        accountCacheLazy.get().resetPaymentState()
    }

    /**
     * 保存刷新得到的 Token；返回的 refresh token 为空时保留旧值。
     */
    private fun saveTokens(newAccessToken: String, newRefreshToken: String?) {
        accessToken = newAccessToken
        // 仅在返回了非空 refresh token 时才替换，避免本地被覆盖成空串。
        if (!newRefreshToken.isNullOrEmpty()) {
            refreshToken = newRefreshToken
        }
        // Mirrors the in-memory rule: the stored refresh token is overwritten only when a
        // non-empty one is supplied.
        val edit = prefs.edit().putString(KEY_ACCESS_TOKEN, newAccessToken)
        if (!newRefreshToken.isNullOrEmpty()) {
            edit.putString(KEY_REFRESH_TOKEN, newRefreshToken)
        }
        if (!edit.commit()) {
            Log.w(TAG, "Auth token commit() returned false")
        }
    }

    /** 内部：清除会话。 */
    private fun clearSession() {
        accessToken = null
        refreshToken = null
        // clear() removes every key in this prefs file, user fields and the logged-in flag
        // included, so init restores nothing afterwards.
        prefs.edit().clear().commit()
        _isLoggedIn.value = false
        _currentUser.value = null
    }

    /** 内部：保存用户基本信息 */
    private fun saveUserInfo(info: UserInfo) {
        // Uses apply(), so unlike the token writes this disk write is asynchronous. It never
        // touches the logged-in flag or the tokens.
        prefs.edit()
            .putString(KEY_USER_ID, info.id)
            .putString(KEY_USER_PHONE, info.phone)
            .putString(KEY_USER_NICKNAME, info.nickname)
            .putBoolean(KEY_IS_GUEST, info.isGuest)
            .apply()
        _currentUser.value = info
    }

    /**
     * 从 JWT payload 解出 `exp`（毫秒时间戳）。
     * 不做签名校验——这里只用来判断本地已有的 JWT 是否仍未到期。
     */
    private fun getAccessJwtExpMs(): Long? {
        // Reads only the middle, payload segment of a dot-separated token; a blank token or one
        // without a dot gives null.
        val token = accessToken ?: return null
        if (token.isBlank()) return null
        val parts = token.split('.')
        if (parts.size < 2) return null
        return try {
            // The payload is decoded as URL-safe Base64 without padding. A missing or non-numeric
            // exp, or a malformed payload, yields null.
            val payload = String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
            val root = JsonParser.parseString(payload).asJsonObject
            // exp is taken as seconds and scaled to milliseconds, for example exp 1700000000
            // becomes 1700000000000.
            root.get("exp")?.asLong?.times(1000L)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * With no readable exp the token counts as invalid. For exp 1700000000000 ms it is valid only
     * while now + 30000 is below that, so it stops being valid 30 s before expiry.
     */
    private fun isAccessTokenValid(): Boolean {
        val expMs = getAccessJwtExpMs() ?: return false
        // 提前 30s 视为已过期，避免临界点抖动
        return System.currentTimeMillis() + 30_000L < expMs
    }

    /**
     * Tries a direct object parse first. If the body is a JSON string holding the object, that
     * first parse fails with JsonSyntaxException and the inner string is parsed instead. Any other
     * body gives null.
     */
    private fun parseLoginResponse(raw: String): LoginResponse? {
        val direct = try {
            gson.fromJson(raw, LoginResponse::class.java)
        } catch (_: JsonSyntaxException) {
            null
        }
        // A literal "null" or empty body makes Gson return null here, and those bodies fall
        // through to the second attempt.
        if (direct != null) return direct

        return try {
            val rootElement = JsonParser.parseString(raw)
            if (rootElement.isJsonPrimitive && rootElement.asJsonPrimitive.isString) {
                gson.fromJson(rootElement.asString, LoginResponse::class.java)
            } else {
                null
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Picks the first of "error", "message" or "detail" from an object body. A bare JSON string is
     * used as the message, and any other or unparseable body is returned unchanged after trimming;
     * an empty body gives the fallback.
     */
    private fun parseErrorMessage(rawBody: String?, fallback: String): String {
        val body = rawBody?.trim().orEmpty()
        if (body.isEmpty()) return fallback

        return try {
            val element = JsonParser.parseString(body)
            when {
                element.isJsonObject -> {
                    val obj = element.asJsonObject
                    obj["error"]?.asString
                        ?: obj["message"]?.asString
                        ?: obj["detail"]?.asString
                        ?: body
                }
                element.isJsonPrimitive && element.asJsonPrimitive.isString -> {
                    element.asString
                }
                else -> body
            }
        } catch (_: Exception) {
            body
        }
    }

    /**
     * Renaming any of these keys would stop init from finding the values already stored under the
     * old names.
     */
    companion object {
        private const val TAG = "UserAuthManager"

        // SharedPreferences keys
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USER_PHONE = "user_phone"
        private const val KEY_USER_NICKNAME = "user_nickname"
        private const val KEY_IS_GUEST = "is_guest"
        private const val KEY_IS_LOGGED_IN = "is_logged_in"
    }
}
