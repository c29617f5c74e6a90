/*
 * Holds the suspended state of SyncEngine.syncList, namely a saved list, the last resumed value
 * and the state label, and re-enters syncList when the coroutine resumes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class CloudSyncContinuation(
    @JvmField val engine: SyncEngine,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    @JvmField var list: List<*>? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit marks that the call is resuming this continuation.
        label = label or Int.MIN_VALUE
        return engine.syncList(null, this)
    }
}
