package unnamed

import android.content.Context

/** Reports a misuse that the user cannot fix to the diagnostic log, with the host's class name. */
object DebugReporter {
    @JvmStatic
    fun report(context: Context, message: String) {
        AppLogger.log(LogCategory.ERROR, message + context.javaClass.name, null)
    }
}
