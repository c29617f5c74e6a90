/*
 * Resumes PaymentManager.cancelOrder after a suspension, keeping an email field and the step label
 * between calls. invokeSuspend hands itself back to cancelOrder. A COROUTINE_SUSPENDED outcome is
 * returned unchanged, and any other outcome is wrapped in Result.success.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LookupContinuation(
    val owner: PaymentManager,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var email: String? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Result<Any?>): Any? {
        result = value.value
        label = label or Int.MIN_VALUE
        val outcome = (owner::cancelOrder as (Any?, Continuation<Any?>) -> Any?)(null, this)
        if (outcome === COROUTINE_SUSPENDED) {
            return outcome
        }
        return Result.success(outcome)
    }
}
