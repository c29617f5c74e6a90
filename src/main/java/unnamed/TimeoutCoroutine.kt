/*
 * A scope coroutine that is also a Runnable: running it cancels the coroutine with a
 * TimeoutCancellationException that names timeoutMillis and this coroutine, and its debug name
 * adds the timeout.
 */
package unnamed

import kotlin.coroutines.Continuation

internal class TimeoutCoroutine<U, in T : U>(
    @JvmField val timeoutMillis: Long,
    uCont: Continuation<U>,
) : ScopeCoroutine<T>(uCont, uCont.context), Runnable {
    override fun run() {
        // Resolves the delay of the coroutine's context before cancelling
        context.delay
        cancelCoroutine(
            TimeoutCancellationException(
                "Timed out waiting for $timeoutMillis ms",
                this,
            ),
        )
    }

    override fun nameString(): String = "${super.nameString()}(timeMillis=$timeoutMillis)"
}
