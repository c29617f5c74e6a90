/*
 * Carries refreshSubscription's label, last result and savedState across suspensions. Each resume
 * re-enters refreshSubscription with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class DelegatingContinuation2(
    val owner: CommerceManager,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: Any? = null

    // State kept across suspensions of [CommerceManager.refreshSubscription].
    var savedState: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit is ORed in, while the low bits keep the step.
        label = label or Integer.MIN_VALUE
        return (owner::refreshSubscription as (Continuation<Any?>) -> Any?)(this)
    }
}
