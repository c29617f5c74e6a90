/*
 * Continuation for owner.collectState. Each resume stores the result, sets label's sign bit and
 * calls collectState again with this same object, whose fields it can read.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CollectStateContinuation(
    val owner: FlowCollectorOwner,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var savedOwner: FlowCollectorOwner? = null
    var savedState: CollectorState? = null
    var result: Result<Any?>? = null
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Integer.MIN_VALUE
        return owner.collectState(this)
    }
}
