/*
 * Carries ChannelFlow2.emit across a suspension as a hand-built state machine. When resumed, it
 * restarts emit with a null argument and passes itself as the continuation, so result and label
 * carry state between the calls.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation of [ChannelFlow2.emit]: stores the result, flags the label and re-enters emit. */
internal class EmitContinuation5(val owner: ChannelFlow2, c: Continuation<Any?>?) : ContinuationImpl(c) {
    var result: Result<Any?> = Result.success(null); var label = 0
    override fun invokeSuspend(r: Result<Any?>): Any? {
        result = r; label = label or Int.MIN_VALUE
        @Suppress("UNCHECKED_CAST")
        return (owner::emit as suspend (Any?) -> Unit).startCoroutineUninterceptedOrReturn(null, this as Continuation<Unit>)
    }
}
