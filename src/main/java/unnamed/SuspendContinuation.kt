/*
 * Holds the suspension state for SyncEngine.execute. On resume it stores the result, sets label's
 * sign bit to mark a resumed call, and re-enters execute with itself so that execute can continue
 * from the saved label and fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendContinuation(val owner: SyncEngine, it: ContinuationImpl?) : ContinuationImpl(it) {
    var savedFirst: Any? = null
    var savedSecond: Any? = null
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        this.label = this.label or Int.MIN_VALUE
        return owner.execute(null, this)
    }
}
