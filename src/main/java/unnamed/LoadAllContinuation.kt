/*
 * Continuation frame for SyncEngine.loadAll. invokeSuspend records the resumed value, sets the top
 * bit of stateBits, and calls owner.loadAll(this) again, so loadAll resumes with this same frame.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LoadAllContinuation(
    val owner: SyncEngine,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var stateBits: Int = 0
    var result: Any? = null

    var items: List<*>? = null
    var first: Any? = null
    var second: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        stateBits = stateBits or Int.MIN_VALUE
        return owner.loadAll(this)
    }
}
