/*
 * Saved frame for a suspended SyncEngine.syncRolls, holding index and other values between
 * suspensions. Resuming records the value, sets label's high bit and re-enters syncRolls with
 * three nulls and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SyncRollsContinuation(val owner: SyncEngine, impl: ContinuationImpl?) :
    ContinuationImpl(impl) {
    var items: List<Any?>? = null
    var count: Int? = null
    var key: String? = null
    var holder: Any? = null
    var provider: Any? = null
    var roll: List<Any?>? = null
    var film: Any? = null
    var index: Int = 0
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Integer.MIN_VALUE
        return owner.syncRolls(null, null, null, this)
    }
}
