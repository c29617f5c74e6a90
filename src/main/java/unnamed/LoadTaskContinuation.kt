/*
 * Resume frame for SwitchCollector.buildState. It keeps five local slots, the last result and a
 * label, and on resume it re-enters buildState with itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LoadTaskContinuation(
    val owner: SwitchCollector<*>,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var `L$0`: Any? = null
    var `L$1`: List<*>? = null
    var `L$2`: Any? = null
    var `L$3`: Any? = null
    var `L$4`: Any? = null
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit on label before re-entry, while the lower bits keep the resume point.
        label = label or Integer.MIN_VALUE
        return (owner::buildState as (Any?, Continuation<Any?>) -> Any?)(null, this)
    }
}
