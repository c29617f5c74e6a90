package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.selrotec.data.remote.SelrotecApi

/**
 * The camera-cover trial status as the server last reported it, cached until [cachedExpiry]. It
 * only mirrors the server: nothing here starts or extends a trial.
 */
class CacheExpiry(context: Context, val api: SelrotecApi) {
    companion object {
        private const val CACHE_TTL_MS = 60 * 60 * 1000L
    }

    val prefs: SharedPreferences = context.getSharedPreferences("camera_cover_trial_cache", Context.MODE_PRIVATE)

    @Volatile
    var cachedValue: Any? = null

    /** Epoch milliseconds after which [cachedValue] is fetched again; null when nothing is cached. */
    @Volatile
    var cachedExpiry: Long? = null

    /** Called after logout cleared the cache, so the next refresh asks the server again. */
    fun onCleared() {
        prefs.edit().remove("fetched_at").apply()
    }

    /** Fetches the status unless the cached one is still fresh. */
    suspend fun refresh() {
        val now = System.currentTimeMillis()
        val expiry = cachedExpiry
        if (cachedValue != null && expiry != null && now < expiry) return
        cachedValue = loadPage()
        cachedExpiry = now + CACHE_TTL_MS
        prefs.edit().putLong("fetched_at", now).apply()
    }

    suspend fun loadPage(): Any? = api.getCameraCoverTrialStatus()
}
