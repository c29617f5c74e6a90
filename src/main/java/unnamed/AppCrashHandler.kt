package unnamed

import android.util.Log
import com.selrotec.SelrotecApp

/**
 * Logs an uncaught exception and records it for the next diagnostics upload
 * ([DiagnosticsUtils.recordUncaughtCrash]), then hands it to the handler that was installed before.
 */
class AppCrashHandler(
    private val app: SelrotecApp,
    private val previous: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            Log.e("SelrotecApp", "Uncaught exception on ${thread.name} (initialized=${app.initialized})", throwable)
            DiagnosticsUtils.recordUncaughtCrash(app, thread, throwable)
        } finally {
            previous?.uncaughtException(thread, throwable)
        }
    }
}
