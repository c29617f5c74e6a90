/*
 * Saved frame for a suspended SyncEngine.syncPending, whose fields hold values kept across
 * suspension. On resume it stores the value, sets label's high bit and calls syncPending again
 * with itself; owner2 is the engine it calls, while owner is a separate saved field.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SyncPendingContinuation(val owner2: SyncEngine, impl: ContinuationImpl?) :
    ContinuationImpl(impl) {
    var state: ContinuationCaller? = null
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null
    var fourth: Any? = null
    var fifth: Any? = null
    var owner: SyncEngine? = null
    var holder: EntryKind? = null
    var name: String? = null
    var startIndex: Int = 0
    var endIndex: Int = 0
    var count: Int = 0
    var total: Int = 0
    var offset: Int = 0
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(p0: Result<Any?>): Any? {
        result = p0.value
        label = label or Integer.MIN_VALUE
        return owner2.syncPending(this)
    }
}
