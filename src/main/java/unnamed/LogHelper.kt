/*
 * Writes logcat lines. An instance's log writes at debug level only when its minLevel is DEBUG or
 * lower. The companion helpers always log, and each builds its message from a prefix followed by a
 * value.
 */
package unnamed

import android.util.Log

/** Logcat lines in the app's prefix-value-tag form, and the WorkManager-style logger. */
class LogHelper(@JvmField val minLevel: Int) {
    fun log(tag: String, message: String) {
        // The shared instance returned by get() has minLevel INFO (4), which is above DEBUG (3),
        // so calling log on it writes nothing.
        if (minLevel <= Log.DEBUG) Log.d(tag, message)
    }

    companion object {
        private val instance = LogHelper(Log.INFO)

        @JvmStatic
        fun get(): LogHelper = instance

        @JvmStatic
        fun tagWithPrefix(tag: String): String = "WM-$tag"

        @JvmStatic
        fun logWithValue(prefix: String, value: Any?, tag: String) {
            Log.d(tag, prefix + value)
        }

        @JvmStatic
        fun logJoined(first: String, second: Any?, third: String, fourth: Any?, tag: String) {
            Log.w(tag, "$first$second$third$fourth")
        }

        @JvmStatic
        fun logError(prefix: String, value: Any?, tag: String, error: Throwable) {
            Log.e(tag, prefix + value, error)
        }
    }
}
