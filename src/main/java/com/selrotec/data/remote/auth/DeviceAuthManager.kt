/*
 * Obtains and keeps a device session token for API calls. ensureSessionToken, serialized by one
 * mutex, returns the token held in memory, then the one persisted in the named SharedPreferences,
 * and otherwise calls performBootstrap. performBootstrap sends a device ID and device details to
 * DeviceApi.bootstrap and stores the returned token in both places. The device ID comes from
 * getDebugDeviceId, which prefers the system ANDROID_ID and persists whichever ID it settles on.
 * clearSessionToken and restoreDebugDeviceId drop the token so the next ensureSessionToken call
 * bootstraps again, while a failure window checked before bootstrapping makes that call throw
 * instead.
 */
package com.selrotec.data.remote.auth

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import com.selrotec.data.remote.ApiBackendSettings
import com.selrotec.data.remote.device.BootstrapDebugRequest
import com.selrotec.data.remote.device.BootstrapResponse
import com.selrotec.data.remote.device.DeviceApi
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.ThemeResolver
import unnamed.VipMembershipManager

/**
 * Singleton, so cachedToken, the mutex and the failure window are shared by every caller in the
 * process.
 */
@Singleton
class DeviceAuthManager @Inject constructor(
    private val deviceApi: DeviceApi,
    private val gson: Gson,
    @Named("DeviceAuthPrefs") private val prefs: SharedPreferences,
    @ApplicationContext private val context: Context,
    private val apiBackendSettings: ApiBackendSettings,
) {
    private var cachedToken: String? = null
    /**
     * Serializes token lookup and bootstrap, so concurrent callers wait for one bootstrap and then
     * find cachedToken already set.
     */
    private val mutex = Mutex()

    /**
     * Deadline in elapsed-realtime milliseconds; while SystemClock.elapsedRealtime() is below it,
     * ensureSessionToken throws instead of bootstrapping. Volatile because clearBootstrapBackoff
     * writes it without holding the mutex.
     */
    @Volatile
    private var bootstrapFailureUntilMs: Long = 0L

    /**
     * Exception rethrown during that window; when null, a generic IOException is thrown instead.
     */
    @Volatile
    private var lastBootstrapFailure: IOException? = null

    /** 网络恢复后立即清除退避状态，避免等待退避期结束才重试 */
    fun clearBootstrapBackoff() {
        bootstrapFailureUntilMs = 0L
        lastBootstrapFailure = null
        Log.d(TAG, "Bootstrap backoff cleared (network recovered)")
    }

    private fun buildDeviceDetails(): Map<String, Any> {
        // An exception or null from the settings provider yields an empty deviceId rather than
        // failing the bootstrap.
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (_: Exception) {
            ""
        }
        // brand and model are written twice; the later trimmed values overwrite the first, so the
        // map sent has one entry per key.
        val details = mutableMapOf<String, Any>()
        details["platform"] = "android"
        details["brand"] = Build.BRAND
        details["model"] = Build.MODEL
        details["androidVersion"] = Build.VERSION.RELEASE
        details["sdkInt"] = Build.VERSION.SDK_INT.toString()
        details["deviceId"] = androidId
        details["appVersion"] = "1.1.11"
        details["buildType"] = "release"
        details["manufacturer"] = Build.MANUFACTURER.trim()
        details["brand"] = Build.BRAND.trim()
        details["deviceBrand"] = ThemeResolver.resolveDeviceBrand()
        details["model"] = Build.MODEL.trim()
        details["device"] = Build.DEVICE.trim()
        details["product"] = Build.PRODUCT.trim()
        if (details["deviceId"] == null) {
            details["deviceId"] = try {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            } catch (_: Exception) {
                ""
            }
        }
        return details
    }

    @SuppressLint("HardwareIds")
    fun getDebugDeviceId(): String {
        val storedId = prefs.getString(KEY_DEBUG_DEVICE_ID, null)
        // Always try to get the system ANDROID_ID as priority (it's the most stable technical identifier)
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        // A stored ID without dashes (an androidId) is kept as is.
        // A stored UUID (with dashes) is migrated to the androidId once one is available;
        // without an androidId the stored ID is kept.
        if (storedId != null && storedId.isNotEmpty()) {
            // A dash marks a stored UUID. A stored ID without a dash is returned even if androidId
            // differs, while a stored UUID with a non-empty androidId falls through and is
            // replaced.
            val isUuid = storedId.contains("-")
            if (!isUuid || androidId.isNullOrEmpty()) {
                return storedId
            }
        }
        
        // Reached with no stored ID or with a stored UUID plus an androidId. androidId wins, then
        // the stored ID, then a fresh random UUID.
        val currentId = androidId ?: storedId ?: UUID.randomUUID().toString()
        
        // Writes only on change, so once the chosen ID is persisted, later calls write nothing.
        if (currentId != storedId) {
            Log.d(TAG, "Updating device ID from ${storedId ?: "empty"} to $currentId for consistency")
            prefs.edit().putString(KEY_DEBUG_DEVICE_ID, currentId).apply()
        }
        return currentId
    }

    /**
     * Drops the session token along with setting the ID, so the next ensureSessionToken bootstraps
     * under the restored ID instead of reusing a token issued for the previous one. Empty input
     * changes nothing.
     */
    fun restoreDebugDeviceId(deviceId: String) {
        if (deviceId.isEmpty()) {
            return
        }

        Log.d(TAG, "Restoring device ID from backup: $deviceId")
        prefs.edit().putString(KEY_DEBUG_DEVICE_ID, deviceId).apply()
        cachedToken = null
        prefs.edit().remove(KEY_DEVICE_SESSION_TOKEN).apply()
    }

    suspend fun clearSessionToken() {
        // Taking the mutex makes this wait for any bootstrap in progress, so a token that
        // bootstrap just stored is cleared rather than surviving.
        mutex.withLock {
            Log.d(TAG, "Clearing session token due to 401 or logout")
            cachedToken = null
            prefs.edit().remove(KEY_DEVICE_SESSION_TOKEN).apply()
        }
    }

    /**
     * Returns a usable token or throws; null comes back only when performBootstrap blocks an
     * emulator. Each candidate passes through sanitizeBearerTokenCandidate and must pass
     * isLegalOkHttpHeaderValue. A rejected value is removed from prefs so it is not read again.
     */
    suspend fun ensureSessionToken(): String? {
        return mutex.withLock {
            val fromMem = sanitizeBearerTokenCandidate(cachedToken)
            if (!fromMem.isNullOrEmpty()) {
                if (isLegalOkHttpHeaderValue(fromMem)) {
                    return@withLock fromMem
                }
                Log.w(TAG, "Discarding in-memory session token: illegal HTTP header characters")
                cachedToken = null
                prefs.edit().remove(KEY_DEVICE_SESSION_TOKEN).apply()
            }

            // Reached when memory held nothing usable; a valid disk value is copied into
            // cachedToken so later calls skip the prefs read.
            val fromDisk = sanitizeBearerTokenCandidate(
                prefs.getString(KEY_DEVICE_SESSION_TOKEN, null)
            )
            if (!fromDisk.isNullOrEmpty()) {
                if (isLegalOkHttpHeaderValue(fromDisk)) {
                    cachedToken = fromDisk
                    return@withLock fromDisk
                }
                Log.w(TAG, "Removing persisted device_session_token: contains illegal HTTP header characters")
                prefs.edit().remove(KEY_DEVICE_SESSION_TOKEN).apply()
            }

            // elapsedRealtime keeps counting during sleep and ignores wall-clock changes, so the
            // window cannot be shortened or stretched by a clock adjustment.
            val now = SystemClock.elapsedRealtime()
            if (now < bootstrapFailureUntilMs) {
                val remain = bootstrapFailureUntilMs - now
                val cause = lastBootstrapFailure ?: IOException("网络不可用，请稍后重试")
                Log.d(TAG, "Skip bootstrap (backoff until ${remain}ms left): ${cause.message}")
                // The exception propagates out of withLock, which still releases the mutex.
                throw cause
            }

            // Runs while holding the mutex, so the network call holds up every other token request
            // until it finishes.
            performBootstrap()
        }
    }

    private suspend fun performBootstrap(): String? {
        // Security Check 1: Emulator Detection
        fun isEmulator(): Boolean {
            val m = Build.FINGERPRINT ?: ""
            val md = Build.MODEL ?: ""
            val mf = Build.MANUFACTURER ?: ""
            val mb = Build.BRAND ?: ""
            val mdev = Build.DEVICE ?: ""
            val mprod = Build.PRODUCT ?: ""

            // 1. Core Fingerprint/Product signatures
            if (m.startsWith("generic") || m.startsWith("unknown") || 
                md.contains("google_sdk") || md.contains("Emulator") || md.contains("Android SDK built for x86") ||
                mf.contains("Genymotion") || mb.startsWith("generic") && mdev.startsWith("generic") ||
                "google_sdk" == mprod || mprod.contains("sdk_gphone") || mprod.contains("emulator") || mprod.contains("simulator")
            ) return true
            
            // 2. Hardware & Board signatures
            val hardware = (Build.HARDWARE ?: "").lowercase()
            val board = (Build.BOARD ?: "").lowercase()
            if (hardware == "goldfish" || hardware == "vbox86" || hardware == "qemu" || hardware == "ranchu" ||
                board.contains("nox") || board.contains("blueStacks") ||
                hardware.contains("nox") || hardware.contains("v86")
            ) return true

            // 3. Known emulator files
            val knownFiles = arrayOf(
                "/dev/socket/qemud",
                "/dev/qemu_pipe",
                "system/lib/libc_malloc_debug_qemu.so",
                "sys/module/qemu_trace",
                "system/bin/qemu-props"
            )
            for (file in knownFiles) {
                if (File(file).exists()) return true
            }

            return false
        }

        if (isEmulator()) {
            val detectionInfo = "Model: ${Build.MODEL}, Brand: ${Build.BRAND}, Hardware: ${Build.HARDWARE}, Product: ${Build.PRODUCT}, Board: ${Build.BOARD}"
            Log.w(TAG, "Detected emulator: $detectionInfo")

            // Allow local development
            val origin = apiBackendSettings.effectiveApiOrigin().lowercase()
            // Substring checks on the lowercased API origin: any origin containing one of these
            // pieces counts as local development and lets an emulator bootstrap.
            val isLocalDev = origin.contains("localhost") || origin.contains("127.0.0.1") || 
                            origin.contains("10.0.2.2") || origin.contains("10.10.") ||
                            origin.contains("192.168.") || origin.contains("172.20.")  || origin.contains("172.16.") // Common Docker/intra-LAN ranges
            
            if (!isLocalDev) {
                // DENY bootstrap if it's an emulator and we are in production
                Log.e(TAG, "Blocking bootstrap on emulator in production release environment")
                // Reports the block to VipMembershipManager and returns null without any network
                // call; ensureSessionToken hands that null to its caller.
                VipMembershipManager.fail("Authentication blocked: Emulators are not supported in this environment.")
                return null
            }
        }

        val debugDeviceId = getDebugDeviceId()
        Log.d(TAG, "Bootstrapping with debugDeviceId: $debugDeviceId")
        
        val details = buildDeviceDetails()
        
        try {
            val response = deviceApi.bootstrap(
                request = BootstrapDebugRequest(
                    debugDeviceId = debugDeviceId,
                    details = details
                )
            )
            if (response.isSuccessful) {
                val raw = response.body()?.string() ?: ""
                // The body is first parsed as a BootstrapResponse. If Gson throws, the raw text is
                // trimmed of whitespace and then of quotes, so a body reading "abc" with its
                // quotes yields abc. A JSON object without a token field gives an empty string and
                // fails the next check.
                val token = try {
                    gson.fromJson(raw, BootstrapResponse::class.java)?.token.orEmpty()
                } catch (_: Exception) {
                    raw.trim().trim('"')
                }
                val sanitized = sanitizeBearerTokenCandidate(token)
                if (sanitized.isNullOrEmpty()) {
                    throw IOException("Bootstrap returned an empty token")
                }
                if (!isLegalOkHttpHeaderValue(sanitized)) {
                    throw IOException("Bootstrap returned token with illegal HTTP header characters")
                }
                Log.d(TAG, "Bootstrap successful")
                // Persisted before caching; both end up holding the same sanitized value.
                prefs.edit().putString(KEY_DEVICE_SESSION_TOKEN, sanitized).apply()
                cachedToken = sanitized
                return sanitized
            } else {
                // Non-2xx responses become an IOException carrying the status code and the error
                // body.
                val errBody = response.errorBody()?.string()
                val msg = "Failed to bootstrap device session: ${response.code()} $errBody"
                Log.e(TAG, "Bootstrap failed: ${response.code()} $errBody")
                throw IOException(msg)
            }
        } catch (e: Exception) {
            // Every exception, including the IOExceptions thrown above, is logged and rethrown
            // unchanged to ensureSessionToken's caller.
            Log.e(TAG, "Bootstrap exception", e)
            throw e
        }
    }

    companion object {
        private const val BOOTSTRAP_FAILURE_BACKOFF_MS = 30_000L
        private const val TAG = "DeviceAuthManager"
        /**
         * Keys in the DeviceAuthPrefs SharedPreferences, shared by the token and device ID reads
         * and writes above.
         */
        private const val KEY_DEVICE_SESSION_TOKEN = "device_session_token"
        private const val KEY_DEBUG_DEVICE_ID = "debug_device_id"
    }
}
