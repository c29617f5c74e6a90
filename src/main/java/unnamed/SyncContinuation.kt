/*
 * Continuation frame for SyncEngine.sync, whose remaining fields hold whatever sync stores in them
 * between suspensions. invokeSuspend saves the resumed value, sets the top bit of stateBits, and
 * re-enters sync with both boolean arguments false and this frame as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class SyncContinuation(
    val owner: SyncEngine,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var stateBits: Int = 0
    var result: Any? = null

    var name: String? = null
    var value: Any? = null
    var item: Any? = null
    var iterator: Iterator<*>? = null
    var index: Int = 0
    var isFirst: Boolean = false
    var isLast: Boolean = false

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        stateBits = stateBits or Int.MIN_VALUE
        return owner.sync(false, false, this)
    }
}
