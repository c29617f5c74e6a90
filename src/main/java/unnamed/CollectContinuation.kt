/*
 * Saved frame for a suspended SuspendOwner.collect: on resume it stores the value, sets label's
 * high bit and calls collect again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CollectContinuation(val owner: SuspendOwner, impl: ContinuationImpl?) :
    ContinuationImpl(impl) {
    var state: ConstraintSink? = null
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Integer.MIN_VALUE
        return owner.collect(null, this)
    }
}
