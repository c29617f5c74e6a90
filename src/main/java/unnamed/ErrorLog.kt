package unnamed

import android.util.Log

/** Failure helpers that R8 moved out of line. */
object ErrorLog {
    @JvmStatic
    fun noSuchElement(): Nothing = throw NoSuchElementException()

    @JvmStatic
    fun illegalState(): Nothing = throw IllegalStateException()

    @JvmStatic
    fun raise(message: String): Nothing = throw IllegalArgumentException(message)

    /** Notes a handled message; nothing is thrown, so the handler goes on. */
    @JvmStatic
    fun report() {
        Log.d("ErrorLog", "message handled")
    }

    @JvmStatic
    fun report(message: String): Nothing = throw IllegalStateException(message)

    /** Logs an error that the caller recovers from. */
    @JvmStatic
    fun record(error: Throwable) {
        Log.w("ErrorLog", error.toString(), error)
    }
}
