package unnamed

import android.util.Log

/** Logcat helpers in the forms callers use: a message is its prefix followed by its value. */
object LogUtil {
    @JvmStatic
    fun logMessage(prefix: String, value: Any?, tag: String) {
        Log.w(tag, prefix + value)
    }

    @JvmStatic
    fun logError(prefix: String, value: Any?, tag: String, error: Throwable) {
        Log.e(tag, prefix + value, error)
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun error(error: Throwable) {
        Log.e("LogUtil", error.message, error)
    }
}
