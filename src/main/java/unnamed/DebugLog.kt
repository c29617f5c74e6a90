package unnamed

import android.util.Log

/** Logcat helpers: a prefix and a value under a tag, events, and the diagnostic log. */
object DebugLog {
    fun debug(prefix: String, value: Any?, tag: String) {
        Log.d(tag, prefix + value)
    }

    fun logDebug(prefix: String, value: Any?, tag: String) {
        Log.d(tag, prefix + value)
    }

    fun logConcat(prefix: String, value: Any?, tag: String) {
        Log.d(tag, prefix + value)
    }

    fun warn(prefix: String, value: Any?, tag: String) {
        Log.w(tag, prefix + value)
    }

    fun logWarning(prefix: String, value: Any?, tag: String) {
        Log.w(tag, prefix + value)
    }

    fun logError(prefix: String, value: Any?, tag: String, error: Throwable) {
        Log.e(tag, prefix + value, error)
    }

    /** Writes to the app's diagnostic log. */
    fun log(category: LogCategory, message: String, detail: String?) {
        AppLogger.log(category, message, detail)
    }

    fun event(name: String, vararg fields: Pair<String, Any?>) {
        TraceLog.event(name, *fields)
    }

    /** A URL cut to 80 characters for a log line. */
    fun shorten(url: String?): String {
        if (url == null) return "null"
        return if (url.length <= 80) url else url.take(77) + "..."
    }
}
