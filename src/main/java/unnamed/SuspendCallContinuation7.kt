/*
 * Holds the suspended state of AuthEventFlow.runCollect. The saved fields keep its values across a
 * suspension, and invokeSuspend stores the incoming result and then calls runCollect again with
 * this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation for the suspend call AuthEventFlow.runCollect.
internal class SuspendCallContinuation7(val owner: AuthEventFlow, continuation: kotlin.coroutines.Continuation<in Any?>?) : ContinuationImpl(continuation) {
    var result: Any? = null
    var resultState: Int = 0
    var savedRequest: SyncRequest? = null
    var savedManager: AuthEventFlow? = null
    var savedResult: ValueCollector<Any?>? = null
    var savedState: kotlinx.coroutines.Job? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets only the sign bit, so the lower bits of resultState stay as they were.
        this.resultState = this.resultState or Integer.MIN_VALUE
        return owner.runCollect(null, this)
    }
}
