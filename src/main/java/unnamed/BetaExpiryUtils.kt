package unnamed

import android.content.SharedPreferences

/**
 * Beta build checks. This build has no beta end date, so it never expires; the clock check
 * remembers the latest time seen so that a clock set back can be told apart.
 */
object BetaExpiryUtils {
    @JvmStatic
    var prefs: SharedPreferences? = null

    /** True when the clock reads earlier than a time already seen; otherwise records now. */
    @JvmStatic
    fun checkClockTampering(): Boolean {
        val store = prefs ?: return false
        val now = System.currentTimeMillis()
        val lastSeen = store.getLong("last_seen_time", 0L)
        if (now < lastSeen) return true
        store.edit().putLong("last_seen_time", now).apply()
        return false
    }
}
