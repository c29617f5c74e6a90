@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation for [FilmRollViewModel.searchCameraModels]. */
class SearchCameraModelsContinuation(
    val outer: FilmRollViewModel,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var `L$1`: Any? = null
    var `L$0`: Any? = null
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this@SearchCameraModelsContinuation.result = result.value
        this@SearchCameraModelsContinuation.label = this@SearchCameraModelsContinuation.label or Int.MIN_VALUE
        val rr = outer.searchCameraModels(null, null, 0, this)
        // The suspension marker is passed back unchanged, and so is any other value: the list.
        if (rr === COROUTINE_SUSPENDED) return rr
        return rr
    }
}
