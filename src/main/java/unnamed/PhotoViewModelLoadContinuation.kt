@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class PhotoViewModelLoadContinuation(
    val owner: FilmRollViewModel,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var state0: Any? = null
    var state1: Any? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Result<Any?>): Any? {
        result = value
        // The sign bit marks the frame as resumed, so searchLensModels reuses it instead of
        // building a new one.
        label = label or Int.MIN_VALUE
        val outcome = (owner::searchLensModels as (Any?, Any?, Any?, Continuation<Any?>) -> Any?)(null, null, 0, this)
        if (outcome === COROUTINE_SUSPENDED) {
            return outcome
        }
        // A result that did not suspend is handed back wrapped in Result.success.
        return Result.success(outcome)
    }
}
