/*
 * Continuation frame for SyncEngine.refresh. invokeSuspend saves the resumed value, sets the top
 * bit of stateBits, and calls owner.refresh(this) again, so refresh resumes with this same frame.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class RefreshContinuation(
    val owner: SyncEngine,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0
    var stateBits: Int = 0

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        stateBits = stateBits or Int.MIN_VALUE
        return owner.refresh(this)
    }
}
