/*
 * Holds the resumable state of FilmRollViewModel.searchCameraModels; invokeSuspend records the
 * resumed value in result, ORs Int.MIN_VALUE into label, which sets its sign bit and keeps the low
 * bits, then calls searchCameraModels again with null, null, 0 and this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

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
        // The suspension marker, or else the list, is passed back unchanged.
        return outer.searchCameraModels(null, null, 0, this)
    }
}
