/*
 * Carries the suspended state of FilmRollViewModel.attachPendingRolls: saved values, an iterator,
 * the last result and a state label. On resume it records the delivered value and calls
 * attachPendingRolls again, passing itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class IteratorContinuation(
    val owner: FilmRollViewModel,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {

    var spill1: Any? = null
    var spill2: Any? = null
    var spill3: Any? = null
    var iterator: Iterator<*>? = null
    var spill4: Any? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Result<Any?>): Any? {
        this.result = value.value
        // Only the sign bit is set, so the low bits still hold the saved state number.
        this.label = this.label or Int.MIN_VALUE
        // Re-enters the suspend function's state machine with this continuation.
        @Suppress("UNCHECKED_CAST")
        return (owner::attachPendingRolls as (Any?, Continuation<Any?>) -> Any?)(null, this)
    }
}
