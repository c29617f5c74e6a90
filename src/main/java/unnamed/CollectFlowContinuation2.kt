/*
 * Resumes a suspended CollectorAdapter.emit call: when resumed, it keeps the result and calls
 * flow.emit again, passing itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CollectFlowContinuation2(val flow: CollectorAdapter, continuation: Continuation<Any?>) : ContinuationImpl(continuation) {
    // Result this continuation was resumed with.
    var result: Any? = null

    var stateLabel: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit and leaves the lower bits of stateLabel unchanged.
        stateLabel = stateLabel or Int.MIN_VALUE
        return flow.emit(null, this)
    }
}
