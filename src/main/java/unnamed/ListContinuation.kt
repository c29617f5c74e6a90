/*
 * Resumption frame for FilmRollViewModel.loadItems. invokeSuspend stores the raw resumed value,
 * marks label, then calls loadItems again with false and this frame, and passes
 * COROUTINE_SUSPENDED through unchanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ListContinuation(@JvmField val owner: FilmRollViewModel, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    @JvmField var flag: Boolean = false
    @JvmField var items: List<*>? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Sign bit set and low bits kept; label 1 becomes Int.MIN_VALUE + 1.
        this.label = label or Int.MIN_VALUE
        // The first argument is the constant false.
        val outcome = (owner::loadItems as (Any?, Continuation<Any?>) -> Any?)(false, this)
        if (outcome === COROUTINE_SUSPENDED) {
            return outcome
        }
        // The callee hands back the unwrapped Result value; wrap it again for the caller.
        return Result<Any?>(outcome)
    }
}
