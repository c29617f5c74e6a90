package unnamed

import android.util.Log

/** Error lines of the import and upload workers. */
object ErrorLogger {
    @JvmStatic
    fun logError(prefix: String, value: Any?, tag: String, error: Throwable) {
        Log.e(tag, prefix + value, error)
    }

    @JvmStatic
    fun logThrowable(error: Throwable) {
        Log.w("ErrorLogger", error)
    }
}
