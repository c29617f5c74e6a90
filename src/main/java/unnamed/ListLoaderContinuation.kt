/*
 * Holds the suspended state of PaymentManager.requestPaymentOrder and re-enters that function on
 * resume, passing itself as the continuation. Unlike the other continuations here, it wraps a
 * finished return value in Result.success.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ListLoaderContinuation(
    val owner: PaymentManager,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {

    var firstSpill: Any? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Result<Any?>): Any? {
        this.result = value.value
        this.label = this.label or Int.MIN_VALUE
        // Re-enters the suspend function's state machine with this continuation.
        @Suppress("UNCHECKED_CAST")
        val f = (owner::requestPaymentOrder as (Any?, Continuation<Any?>) -> Any?)(null, this)
        // A suspension marker is returned unwrapped so the caller keeps waiting.
        if (f === COROUTINE_SUSPENDED) return f
        return Result.success(f)
    }
}
