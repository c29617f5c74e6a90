package unnamed

import android.util.Log

/**
 * A listener type with the log and failure helpers that R8 moved onto it.
 */
interface Log2 {
    companion object {
        /** Logs the parts joined as one message. */
        @JvmStatic
        fun logWarning(vararg parts: Any?) {
            Log.i("Navigator", parts.joinToString(""))
        }

        @JvmStatic
        fun report(message: String, cause: Throwable): Nothing = throw IllegalStateException(message, cause)

        @JvmStatic
        fun throwNpe(message: String): Nothing = throw NullPointerException(message)

        @JvmStatic
        fun reportError(name: String?, prefix: String): Nothing = throw IllegalArgumentException(prefix + name)

        @JvmStatic
        fun fail(message: String, cause: Throwable): Nothing = throw RuntimeException(message, cause)
    }
}
