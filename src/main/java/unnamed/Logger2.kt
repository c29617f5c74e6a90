/*
 * Gathers the shared failure helpers. The two log overloads, logMessage and reportMissing write
 * one logcat line under a single tag and then return. Every other member is typed Nothing and
 * throws, so a call site can use it as an expression that never completes. Each member's exception
 * type is fixed: IllegalState, IllegalArgument, IndexOutOfBounds, ConcurrentModification or
 * NoWhenBranchMatched. The exceptions are the last three members, which choose theirs through
 * asException.
 */
package unnamed

import android.util.Log

/**
 * Shared failure helpers: each throwing member stands for one `require`/`check`/`error` failure of
 * its callers (R8 moved them here out of line). The `log*` members that callers follow with a
 * fallback value only write to the log.
 */
object Logger2 {
    private const val TAG = "Logger2"

    /**
     * Both log overloads write at error level. The Throwable overload uses the error's toString()
     * as the message and also passes the error itself, so its stack trace is logged too.
     */
    @JvmStatic fun log(message: String) { Log.e(TAG, message) }

    @JvmStatic fun log(error: Throwable) { Log.e(TAG, error.toString(), error) }

    /**
     * logMessage and reportMissing write at warning level and return normally, so the caller goes
     * on with its own fallback value.
     */
    @JvmStatic fun logMessage(message: String) { Log.w(TAG, message) }

    @JvmStatic fun reportMissing(message: String) { Log.w(TAG, message) }

    /**
     * Unlike the String overload below it, this overload takes no message and throws
     * NoWhenBranchMatchedException.
     */
    @JvmStatic fun logError(): Nothing = throw NoWhenBranchMatchedException()

    @JvmStatic fun logError(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic fun logErrorMessage(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic fun failState(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic fun badState(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic fun failUnexpected(): Nothing = throw IllegalStateException()

    @JvmStatic fun unreachable(): Nothing = throw IllegalStateException()

    @JvmStatic fun concurrentModification(): Nothing = throw ConcurrentModificationException()

    @JvmStatic fun logFailure(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic fun fail(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic fun failRequirement(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic fun failArgumentCheck(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic fun invalidArgument(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic fun error(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic fun n(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic fun require(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic fun reject(message: String): Nothing = throw IllegalArgumentException(message)

    /**
     * The message is the prefix followed by the value's string form; for example, prefix "bad id:
     * " and value 7 give "bad id: 7".
     */
    @JvmStatic fun rejectValue(value: Any?, prefix: String): Nothing = throw IllegalArgumentException(prefix + value)

    /**
     * The exception is built from the cause alone, so its message is the cause's toString().
     */
    @JvmStatic fun rejectCause(cause: Throwable): Nothing = throw IllegalArgumentException(cause)

    @JvmStatic fun throwIllegalArgument(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic fun reportIllegalArgument(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic fun reportInvalidArgument(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic fun reportArgumentError(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic fun reportError(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic fun reportIndexError(message: String): Nothing = throw IndexOutOfBoundsException(message)

    /** [error] is either the exception to throw or the message of a serialization failure. */
    @JvmStatic fun mango(error: Any?): Nothing = throw asException(error)

    @JvmStatic fun report(error: Any?): Nothing = throw asException(error)

    @JvmStatic fun logException(error: Any?): Nothing = throw asException(error)

    /**
     * A Throwable is thrown unchanged. Anything else becomes an IllegalArgumentException whose
     * message is its toString(); null is included, giving the message "null".
     */
    private fun asException(error: Any?): Throwable =
        error as? Throwable ?: IllegalArgumentException(error.toString())
}
