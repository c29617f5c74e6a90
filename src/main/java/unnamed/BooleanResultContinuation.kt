/*
 * Resumes SyncScheduler.foregroundPull. The awaited value is stored here and the function is
 * called again with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Suspend state of [SyncScheduler.foregroundPull]. */
internal class BooleanResultContinuation(
    val owner: SyncScheduler,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var forceReload: Boolean = false
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Sets the top bit of label and keeps the lower bits.
        label = label or Int.MIN_VALUE
        return (owner::foregroundPull as (Continuation<Any?>) -> Any?)(this)
    }
}
