package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class PhotoViewModelLoadContinuation(
    val owner: FilmRollViewModel,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var state0: Any? = null
    var state1: Any? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Any?): Any? {
        result = value
        // The sign bit marks the frame as resumed, so searchLensModels reuses it instead of
        // building a new one.
        label = label or Int.MIN_VALUE
        val outcome = owner.searchLensModels(null, null, 0, this)
        if (outcome === COROUTINE_SUSPENDED) {
            return outcome
        }
        // A result that did not suspend is handed back wrapped in Result.success.
        return Result.success(outcome)
    }
}
