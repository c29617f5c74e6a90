/*
 * Keeps the Pro and Infinity flags in state flows and stores them in an encrypted preferences
 * file, which is read back on an IO coroutine during construction. A second coroutine follows the
 * entitlement flow. It grants Pro when the user is entitled and revokes it when they are not,
 * unless the server switch has been set to false. hasAccess decides access per product by matching
 * the requested IDs against the set loaded through updateProProducts. Until that set is filled,
 * any non-blank request is denied unless the server switch is false. Both setters write the
 * preference and then update the flow.
 */
package com.selrotec.data.remote.auth

import android.content.Context
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import unnamed.StateHolder
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.EntitlementManager

@Singleton
class ProManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val entitlementManager: EntitlementManager
) {
    /**
     * SupervisorJob keeps a failure in one launched coroutine from cancelling the other. Nothing
     * in this class cancels the scope.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val _isPro: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isPro: StateFlow<Boolean> = _isPro.asStateFlow()

    /** Whether Pro is unlocked, the same state as [isPro]. */
    val isUnlocked: StateHolder<Boolean> = StateHolder(_isPro)

    private val _isInfinity: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isInfinity: StateFlow<Boolean> = _isInfinity.asStateFlow()

    // 服务端 PRO 校验开关：null=尚未收到服务端信号；
    // false=服务端未启用校验，hasAccess 直接放行，权益失效时也不撤销 Pro。
    private val _serverProVerificationEnabled: MutableStateFlow<Boolean?> = MutableStateFlow(null)
    val serverProVerificationEnabled: StateFlow<Boolean?> = _serverProVerificationEnabled.asStateFlow()

    /**
     * The file is opened lazily on first access. If opening fails, the file is deleted and created
     * again, so both stored flags then read back as false.
     */
    private val prefs by lazy {
        try {
            val masterKey =
                MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
            EncryptedSharedPreferences.create(
                context,
                "pro_prefs",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            Log.w("ProManager", "EncryptedPrefs corrupted, recreating", e)
            context.deleteSharedPreferences("pro_prefs")
            val masterKey =
                MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
            EncryptedSharedPreferences.create(
                context,
                "pro_prefs",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        }
    }

    // 需要 Pro 的商品 ID 集合
    private val proProductIds = mutableSetOf<String>()

    init {
        scope.launch(Dispatchers.IO) {
            // This restore runs asynchronously, so until it finishes, isPro and isInfinity report
            // their false defaults.
            val isProPref = prefs.getBoolean("is_pro", false)
            val isInfinityPref = prefs.getBoolean("is_infinity", false)
            _isPro.value = isProPref
            _isInfinity.value = isInfinityPref
            Log.d(
                "ProManager",
                "Initialized: BuildType=release, isBeta=false, isPro=$isProPref, isInfinity=$isInfinityPref"
            )
        }

        scope.launch {
            entitlementManager.isProFlow.collect { isEntitledPro ->
                withContext(Dispatchers.IO) {
                    // Only a change of state is acted on. Entitled while already Pro, or not
                    // entitled while not Pro, changes and writes nothing.
                    if (isEntitledPro && !_isPro.value) {
                        Log.d("ProManager", "Entitlement grants Pro access")
                        _isPro.value = true
                        prefs.edit().putBoolean("is_pro", true).apply()
                    } else if (!isEntitledPro && _isPro.value) {
                        val serverControlled =
                            _serverProVerificationEnabled.value
                        // Pro is revoked when the switch is null (no server signal yet) or true.
                        // Only an explicit false keeps a Pro that was already granted.
                        if (serverControlled != false) {
                            Log.d("ProManager", "Entitlement revoked/expired, revoking Pro")
                            _isPro.value = false
                            prefs.edit().putBoolean("is_pro", false).apply()
                        }
                    }
                }
            }
        }
    }

    /**
     * A null or blank ID means there is no requirement, so the result is true. Example: with
     * proProductIds {"a"}, the input "a, b" splits into [a, b] and "a" matches, so the result is
     * isPro. The input "c" matches nothing and returns false even for a Pro user.
     */
    fun hasAccess(requiredProductId: String?): Boolean {
        val raw = requiredProductId?.trim().orEmpty()
        if (raw.isEmpty()) return true
        val serverControlled = _serverProVerificationEnabled.value
        if (serverControlled == false) {
            Log.d("ProManager", "hasAccess('$raw') -> true (server verification disabled)")
            return true
        }
        // Splits on commas, pipes, semicolons and whitespace. An input made only of separators,
        // such as ",;", yields no tokens and is granted access.
        val tokens = raw.split(Regex("[,|;\\s]+")).map { it.trim() }.filter { it.isNotEmpty() }
        if (tokens.isEmpty()) return true
        // Locks the same set as updateProProducts, so a check never sees the set half replaced.
        val requiresProProduct = synchronized(proProductIds) {
            tokens.any { token -> proProductIds.contains(token) }
        }
        // IDs that are not in the Pro set are denied outright; they are not treated as free.
        if (!requiresProProduct) return false
        val isProUser = _isPro.value
        return isProUser
    }

    fun setInfinityStatus(isInfinity: Boolean) {
        Log.d("ProManager", "Setting Infinity Status to: $isInfinity")
        prefs.edit().putBoolean("is_infinity", isInfinity).apply()
        _isInfinity.value = isInfinity
    }

    /**
     * The preference is written with apply(), so the disk write is asynchronous while the flow
     * changes at once. A later entitlement change can still flip this value.
     */
    fun setProStatus(isPro: Boolean) {
        Log.d("ProManager", "Setting Pro Status to: $isPro")
        prefs.edit().putBoolean("is_pro", isPro).apply()
        _isPro.value = isPro
    }

    fun updateProProducts(ids: List<String>) {
        // An empty list is ignored, which keeps the previous set. A non-empty list replaces the
        // whole set.
        if (ids.isEmpty()) return
        Log.d("ProManager", "Updating Pro product IDs: $ids")
        synchronized(proProductIds) {
            proProductIds.clear()
            proProductIds.addAll(ids)
        }
    }

    /**
     * After this call the switch never returns to null. A value of false makes hasAccess allow
     * everything and stops revocation driven by entitlement.
     */
    fun updateServerVerification(enabled: Boolean) {
        _serverProVerificationEnabled.value = enabled
        Log.d("ProManager", "Server PRO verification: -> $enabled")
    }
}
