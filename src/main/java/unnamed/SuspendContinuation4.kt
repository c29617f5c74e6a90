/*
 * Keeps FilmRollViewModel.process's locals across suspensions. Each resume stores the incoming
 * result, sets the sign bit of labelBits and calls process again with this continuation, passing
 * null for every other argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendContinuation4(
    val owner: FilmRollViewModel,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var labelBits: Int = 0
    var savedResult: Any? = null
    var savedInput: Result<Any?> = Result.success(null)
    var savedPhoto: Any? = null
    var savedCollector: Any? = null
    var savedFlow: Any? = null
    var savedState: Any? = null
    var savedItem: Any? = null
    var savedKey: String? = null
    var savedValue: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        savedInput = result
        labelBits = labelBits or Int.MIN_VALUE
        return owner.process(null, null, null, null, null, this)
    }
}
