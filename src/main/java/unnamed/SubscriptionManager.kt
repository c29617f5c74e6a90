/*
 * Keeps the app's subscription state in a StateFlow and refreshes it from SubscriptionApi using
 * the device UUID. Each result is mirrored into the entitlement store and ProManager.
 * refreshSubscriptionStatus replaces the whole state through applySubscriptionStatus.
 * refreshEntitlementToken only stores a fresh token or, on a no-subscription 403, clears pro
 * status. clearSubscription bumps stateVersion, and a status response that arrives after the bump
 * is discarded rather than applied to the cleared state.
 */
package unnamed

import android.util.Log
import com.selrotec.data.remote.auth.ProManager
import com.selrotec.data.remote.subscription.SubscriptionApi
import com.selrotec.data.remote.subscription.SubscriptionStatusResponse
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SubscriptionManager @Inject constructor(
    private val subscriptionApi: SubscriptionApi,
    private val entitlementStore: EntitlementManager,
    private val tokenProvider: UserDeviceManager,
    private val proManager: ProManager
) {
    private val _state = MutableStateFlow(SubscriptionState())
    val stateFlow: StateFlow<SubscriptionState> = _state.asStateFlow()
    /**
     * Changed only by clearSubscription; volatile so reads from other threads see the latest
     * count.
     */
    @Volatile
    private var stateVersion: Long = 0
    
    private companion object {
        /** 解析失败时返回 null（由调用侧视为未过期） */
        fun parseExpireTimeMillis(expireTime: String): Long? {
            // Tries the millisecond pattern first and then the whole-second one, both with a
            // literal Z read as UTC. Each call builds its own formatters, so none is shared
            // between threads.
            return try {
                val input = expireTime.trim()
                val formatMillis = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                (try { formatMillis.parse(input) } catch (_: ParseException) { null })?.time?.let { return it }

                val formatSeconds = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                // A miss here throws ParseException. The outer catch logs it and returns null,
                // which callers treat as not expired.
                formatSeconds.parse(input)?.time
            } catch (e: Exception) {
                Log.w("SubscriptionManager", "Failed to parse expireTime: $expireTime", e)
                null
            }
        }
    }

    fun clearSubscription() {
        // Bumped before the reset, so any status request already in flight sees a changed version
        // and drops its response.
        stateVersion++
        _state.value = SubscriptionState()
        Log.d("SubscriptionManager", "Subscription state cleared")
    }

    fun resetToUnknown() {
        // Only the loading flag is cleared; isPro, plan and every other field keep their last
        // values.
        _state.value = _state.value.copy(isLoading = false)
    }

    /**
     * The labelled run lets early exits inside try return a Result. A 403 whose body mentions
     * NO_ACTIVE_SUBSCRIPTION counts as success after clearing pro status. Any other non-2xx code,
     * a missing body or a blank token fails without touching state.
     */
    suspend fun refreshEntitlementToken(): Result<Unit> = run refresh@{ try {
        val response = subscriptionApi.refreshEntitlementToken(tokenProvider.getDeviceUuid())
        if (!response.isSuccessful) {
            if (response.code() == 403) {
                // If reading the error body throws, the text is null and the call ends in the
                // generic failure below.
                val errorText = try { response.errorBody()?.string() } catch (_: Exception) { null }
                if (errorText?.contains("NO_ACTIVE_SUBSCRIPTION") == true) {
                    entitlementStore.clearEntitlement()
                    proManager.setProStatus(false)
                    // Unlike applySubscriptionStatus, this copies the current state, so plan,
                    // expireTime and the other fields stay as they were.
                    _state.value = _state.value.copy(
                        isPro = false,
                        isLoading = false,
                        lastSyncTime = System.currentTimeMillis()
                    )
                    Log.d("SubscriptionManager", "Entitlement cleared (NO_ACTIVE_SUBSCRIPTION), ProManager synced false")
                    return@refresh Result.success(Unit)
                }
            }
            Log.w("SubscriptionManager", "Failed to refresh entitlement token: ${response.code()}")
            return@refresh Result.failure(Exception("刷新权益 Token 失败"))
        }
        val body = response.body() ?: run {
            Log.w("SubscriptionManager", "Entitlement token HTTP ${response.code()} with empty body")
            return@refresh Result.failure(Exception("权益 Token 响应为空"))
        }
        // Trimming first and mapping null to empty makes a missing token and a whitespace-only
        // token fail the same check.
        val token = body.entitlementToken?.trim().orEmpty()
        if (token.isBlank()) {
            Log.w("SubscriptionManager", "Entitlement token missing in response")
            return@refresh Result.failure(Exception("权益 Token 为空"))
        }
        entitlementStore.storeToken(token, body.serverTime)
        Log.d("SubscriptionManager", "Entitlement token refreshed: plan=${body.plan} expire=${body.expireTime}")
        Result.success(Unit)
    } catch (e: Exception) {
        Log.e("SubscriptionManager", "Refresh entitlement token failed", e)
        Result.failure(e)
    } }

    suspend fun refreshSubscriptionStatus(): Result<Boolean> {
        _state.value = _state.value.copy(isLoading = true)
        // The snapshot is taken after the loading flag is set. For example, version 4 here and 5
        // after a clearSubscription during the call means the response is dropped.
        val startVersion = stateVersion
        return try {
            val response = subscriptionApi.getSubscriptionStatus(tokenProvider.getDeviceUuid())
            if (startVersion != stateVersion) {
                Log.d("SubscriptionManager", "Discarded stale subscription response after account switch")
                return Result.failure(IllegalStateException("Stale subscription response"))
            }
            // On an error code, the previous pro values stay and only the loading state ends.
            if (!response.isSuccessful) {
                Log.w("SubscriptionManager", "Failed to fetch subscription status: ${response.code()}")
                resetToUnknown()
                return Result.failure(Exception("查询订阅状态失败: ${response.code()}"))
            }
            val status = response.body() ?: run {
                Log.w("SubscriptionManager", "Subscription status HTTP ${response.code()} with empty body")
                resetToUnknown()
                return@refreshSubscriptionStatus Result.failure(Exception("订阅状态响应为空"))
            }
            applySubscriptionStatus(status)
            Log.d(
                "SubscriptionManager",
                "Subscription status refreshed: effectiveIsPro=${status.effectiveIsPro ?: status.isPro} " +
                    "accountIsPro=${status.accountIsPro ?: status.isPro} " +
                    "deviceAllowed=${status.deviceAllowed ?: status.isPro} plan=${status.plan} " +
                    "code=${status.code} msg=${status.message}"
            )
            // Uses the same fallback as applySubscriptionStatus, so the returned flag matches the
            // stored isPro.
            val isPro = status.effectiveIsPro ?: status.isPro
            Result.success(isPro)
        } catch (e: Exception) {
            Log.e("SubscriptionManager", "Refresh subscription status failed", e)
            // After an account switch, the cleared state is left alone instead of being copied
            // with the loading flag.
            if (startVersion == stateVersion) {
                resetToUnknown()
            }
            Result.failure(e)
        }
    }

    fun applySubscriptionStatus(status: SubscriptionStatusResponse) {
        // Each missing flag falls back to isPro. The new state is built from scratch, not copied,
        // and is marked authoritative.
        val accountIsPro = status.accountIsPro ?: status.isPro
        val deviceAllowed = status.deviceAllowed ?: status.isPro
        val isPro = status.effectiveIsPro ?: status.isPro
        // Needs both pro status and a plan containing the exact, case-sensitive text LIFETIME. A
        // pro PRO_LIFETIME plan gives true; the same plan with isPro false gives false.
        val isLifetime = isPro && status.plan?.trim()?.contains("LIFETIME") == true
        _state.value = SubscriptionState(
            isPro = isPro,
            accountIsPro = accountIsPro,
            deviceAllowed = deviceAllowed,
            effectiveIsPro = isPro,
            hasAuthoritativeStatus = true,
            plan = status.plan,
            expireTime = status.expireTime,
            autoRenew = status.autoRenew ?: false,
            isLoading = false,
            lastSyncTime = System.currentTimeMillis(),
            statusCode = status.code,
            statusMessage = status.message
        )
        // Written on every apply, so a non-lifetime status sets it back to false.
        proManager.setInfinityStatus(isLifetime)
        // Pro without a token leaves the entitlement store untouched. Non-pro clears it and syncs
        // ProManager to false. This method never sets pro status to true.
        if (isPro && !status.entitlementToken.isNullOrEmpty()) {
            entitlementStore.storeToken(status.entitlementToken.orEmpty(), status.serverTime)
        } else if (!isPro) {
            entitlementStore.clearEntitlement()
            proManager.setProStatus(false)
        }
    }

    internal fun isEntitlementExpired(): Boolean {
        // A missing expiry time, or one that fails to parse, counts as not expired.
        val expireTime = _state.value.expireTime ?: return false
        val expireMillis = parseExpireTimeMillis(expireTime) ?: return false
        val nowMillis = System.currentTimeMillis()
        // Expiry is reported 60 s early: with expireMillis 1_000_000, a now of 940_000 is expired
        // and 939_999 is not.
        val toleranceMillis = 60_000L
        return nowMillis >= (expireMillis - toleranceMillis)
    }
}
