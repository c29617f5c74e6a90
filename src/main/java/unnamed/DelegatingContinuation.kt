/*
 * Holds the resumption frame for `CommerceManager.getPendingSubscriptionPaymentOrder`: on resume
 * it saves the incoming `Result` in `result`, sets the sign bit of `stateBits`, and calls the same
 * function again with itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Delegating suspend frame from [CommerceManager.getPendingSubscriptionPaymentOrder]. */
internal class DelegatingContinuation(
    @JvmField val owner: CommerceManager,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    @JvmField
    var result: Any? = null

    @JvmField
    var stateBits: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // `Int.MIN_VALUE` sets only the top bit (0x80000000) and keeps the other bits, which marks
        // the frame as being resumed.
        stateBits = stateBits or Int.MIN_VALUE
        return (owner::getPendingSubscriptionPaymentOrder as (Continuation<Any?>) -> Any?)(this)
    }
}
