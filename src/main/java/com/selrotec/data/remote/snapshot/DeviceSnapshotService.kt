/*
 * Collects device details, per-film-model photo totals, a few app settings and the current Pro
 * state, and posts them as one snapshot through SelrotecApi. syncIfReady runs every step in order:
 * privacy consent, throttle check, device session, data gathering, then the POST. The only shared
 * state is a private preferences file holding the last successful send, written after a successful
 * response and read by the throttle check. No failure is thrown to the caller; each one either
 * ends the run early or is logged.
 */
package com.selrotec.data.remote.snapshot

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.remote.ApiBackendSettings
import com.selrotec.data.remote.SelrotecApi
import com.selrotec.data.remote.auth.BaiduAuthService
import com.selrotec.data.remote.auth.DeviceAuthManager
import com.selrotec.data.remote.auth.ProManager
import com.selrotec.data.repository.FilmRepository
import com.selrotec.data.webdav.WebDAVAccountStore
import com.google.gson.Gson
import com.google.gson.JsonObject
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.time.LocalDate
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import unnamed.AppStores
import unnamed.EntitlementManager
import unnamed.SubscriptionManager
import unnamed.ThemeResolver

/**
 * 将设备基础信息与汇总数据提交到 Selrotec 后端 `/api/device/snapshot`。
 *
 * - 依赖 [DeviceAuthManager]：需有效 device 会话才能提交。
 * - [syncIfReady]：安静提交；失败静默。
 * - 同一天 4 小时内成功过则 skip；网络/业务失败不记为 throttle，便于下次重试。
 */
@Singleton
class DeviceSnapshotService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val selrotecApi: SelrotecApi,
    private val deviceAuthManager: DeviceAuthManager,
    private val filmRepository: FilmRepository,
    private val entitlementManager: EntitlementManager,
    private val proManager: ProManager,
    private val subscriptionManager: SubscriptionManager,
    private val baiduAuthService: BaiduAuthService,
    private val webDAVAccountStore: WebDAVAccountStore,
    private val apiBackendSettings: ApiBackendSettings,
) {
    /**
     * Lazy, so the preferences file is opened only when the throttle check first runs. It holds
     * just the last success time and that day's ISO date.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Stores both the epoch milliseconds and the local date, because shouldThrottle requires both
     * to match. It is called only after a successful HTTP response, so failed attempts never delay
     * a retry.
     */
    private fun markSuccess() {
        prefs.edit()
            .putLong(KEY_LAST_SUCCESS_MS, System.currentTimeMillis())
            .putString(KEY_LAST_DAY, LocalDate.now().toString())
            .apply()
    }

    /**
     * Example: a success at 09:00 today makes a call at 12:00 return true (3h < 4h), and a call at
     * 13:30 return false. After local midnight the stored day no longer matches, so it returns
     * false even if under 4h have passed. A missing or non-positive timestamp also returns false.
     */
    private fun shouldThrottle(): Boolean {
        val today = LocalDate.now().toString()
        if (prefs.getString(KEY_LAST_DAY, null) != today) return false
        val last = prefs.getLong(KEY_LAST_SUCCESS_MS, 0L)
        if (last <= 0L) return false
        return System.currentTimeMillis() - last < THROTTLE_MS
    }

    /**
     * The checks run cheapest first: privacy consent, then throttle, then session. Nothing is
     * gathered or sent until all three pass.
     */
    suspend fun syncIfReady() {
        val first = context.getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE)
            .getBoolean("is_privacy_agreed", false)
        if (!first) {
            return
        }
        if (shouldThrottle()) {
            Log.d(TAG, "Skip device snapshot: throttled")
            return
        }

        // If no device session can be obtained, the method stops before reading any local data.
        try {
            deviceAuthManager.ensureSessionToken()
        } catch (e: Exception) {
            Log.d(TAG, "Skip device snapshot: no device session (${e.message})")
            return
        }

        // A repository failure still lets the snapshot go out, with an empty film summary.
        val rolls = try {
            filmRepository.exportAllFilmRolls()
        } catch (e: Exception) {
            Log.w(TAG, "Film rolls snapshot failed", e)
            emptyList()
        }

        // Photo counts are summed per key: a non-blank modelId, otherwise model. Example: two
        // rolls with modelId "x" holding 3 and 5 photos give "x" → 8.
        val filmSummary = mutableMapOf<String, Int>()
        rolls.forEach { roll ->
            val key = roll.modelId?.takeIf { it.isNotBlank() } ?: roll.model
            val current = filmSummary[key] ?: 0
            filmSummary[key] = FilmRollEntity.countPhotos(roll.photosJson, Gson()) + current
        }

        // Falls back to "system" when the key is missing or the stored value is null.
        val colorScheme = context.getSharedPreferences("selrotec_prefs", Context.MODE_PRIVATE)
            .getString("app_color_scheme", "system") ?: "system"
        val photoImportMode = AppStores.readImportMode(context).prefValue

        // Account links are sent only as "linked" or "unlinked", never as account details.
        val settings = mutableMapOf<String, String>(
            "colorScheme" to colorScheme,
            "photoImportMode" to photoImportMode,
            "baiduNetdisk" to if (baiduAuthService.isAuthenticated.value) "linked" else "unlinked",
            "webDAV" to if (webDAVAccountStore.loadAccount() != null) "linked" else "unlinked",
            "apiBackend" to apiBackendSettings.activeBackendModeForUi(),
        )

        // Reads each flow's current value once, so the snapshot reflects state at call time. The
        // plan falls back to the entitlement plan when the subscription has none.
        val sub = subscriptionManager.stateFlow.value
        val effectiveIsPro = sub.effectiveIsPro
        val accountIsPro = sub.accountIsPro
        val deviceAllowed = sub.deviceAllowed
        val proPlan = sub.plan ?: entitlementManager.planFlow.value
        val isInfinity = proManager.isInfinity.value

        val device = JsonObject().apply {
            addProperty("platform", "Android")
            addProperty("systemName", "Android")
            addProperty("systemVersion", Build.VERSION.RELEASE ?: "")
            addProperty("model", Build.MODEL.trim())
            addProperty("manufacturer", Build.MANUFACTURER.trim())
            addProperty("brand", Build.BRAND.trim())
            addProperty("deviceBrand", ThemeResolver.deviceBrand())
            addProperty("device", Build.DEVICE.trim())
            addProperty("product", Build.PRODUCT.trim())
            addProperty("sdkInt", Build.VERSION.SDK_INT)
            addProperty("appVersion", "1.1.11")
            addProperty("appBuild", "249")
            addProperty("isPro", effectiveIsPro)
            addProperty("accountIsPro", accountIsPro)
            addProperty("deviceAllowed", deviceAllowed)
            addProperty("effectiveIsPro", effectiveIsPro)
            val locale = Locale.getDefault()
            addProperty("language", locale.toLanguageTag())
            addProperty("region", locale.country ?: "")
            // Classification applies only when effectiveIsPro is true, and infinity is checked
            // first. The plan is lowercased before substring checks, so "Pro_Yearly" maps to
            // yearly. Any other non-empty plan is sent raw as proPlan. An empty plan without
            // infinity adds no Pro fields.
            val plan = proPlan?.trim().orEmpty()
            val planKey = plan.lowercase()
            if (effectiveIsPro) {
                when {
                    isInfinity -> {
                        addProperty("proType", "infinity")
                        addProperty("proSource", "redeem")
                    }
                    planKey.contains("month") -> {
                        addProperty("proType", "monthly")
                        addProperty("proSource", "purchase")
                    }
                    planKey.contains("year") -> {
                        addProperty("proType", "yearly")
                        addProperty("proSource", "purchase")
                    }
                    plan.isNotEmpty() -> addProperty("proPlan", plan)
                }
            }
        }

        // snapshotAt is an ISO-8601 UTC instant from Instant.toString.
        val body = DeviceSnapshotBody(
            snapshotAt = Instant.now().toString(),
            details = device,
            filmRollData = filmSummary,
            settingsData = settings,
        )

        // A non-2xx code is only logged and does not mark success, so the next call can retry at
        // once. Exceptions are caught here as well.
        try {
            val response = selrotecApi.postDeviceSnapshot(body)
            if (response.isSuccessful) {
                markSuccess()
                Log.d(TAG, "POST /api/device/snapshot ok")
            } else {
                Log.w(TAG, "POST /api/device/snapshot failed code=${response.code()}")
            }
        } catch (e: Exception) {
            Log.w(TAG, "POST /api/device/snapshot error", e)
        }
    }

    companion object {
        private const val TAG = "DeviceSnapshot"
        private const val PREFS_NAME = "device_snapshot_prefs"
        private const val KEY_LAST_SUCCESS_MS = "last_success_ms"
        private const val KEY_LAST_DAY = "last_success_day"
        /**
         * 4 × 60 × 60 × 1000 = 14,400,000 ms.
         */
        private const val THROTTLE_MS = 4 * 60 * 60 * 1000L // 4h，允许同一天在 4h 后重试
    }
}
