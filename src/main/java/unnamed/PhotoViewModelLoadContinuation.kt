@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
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
        // A suspension or a finished value is handed back as is; resumeWith wraps the value.
        return (owner::searchLensModels as (Any?, Any?, Any?, Continuation<Any?>) -> Any?)(null, null, 0, this)
    }
}
