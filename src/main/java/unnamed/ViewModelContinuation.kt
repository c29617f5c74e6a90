/*
 * Stores the suspended state of FilmRollViewModel.processFilmRolls in six value slots, plus a
 * result and a label. Resuming saves the delivered value and sets the label's sign bit. It then
 * re-enters processFilmRolls with three null arguments and itself, returning whatever that call
 * returns, including a suspension marker.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ViewModelContinuation(
    val owner: FilmRollViewModel,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {

    var spill1: Any? = null
    var spill2: Any? = null
    var spill3: Any? = null
    var spill4: Any? = null
    var spill5: Any? = null
    var spill6: Any? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Result<Any?>): Any? {
        this.result = value.value
        this.label = this.label or Int.MIN_VALUE
        // Re-enters the suspend function's state machine with this continuation.
        @Suppress("UNCHECKED_CAST")
        return (owner::processFilmRolls as (Any?, Any?, Any?, Continuation<Any?>) -> Any?)(null, null, null, this)
    }
}
