// ContinuationImpl and Result.value are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation of SyncRepository.loadByKey's state machine.
internal class KeyedContinuation(val self: SyncRepository, c: ContinuationImpl) : ContinuationImpl(c) {
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(arg: Result<Any?>): Any? {
        // Result.value carries the raw outcome, which is either the value or the failure.
        this.result = arg.value
        // The sign bit flags a resumption, and loadByKey is re-entered with a null key, so its
        // progress must come from these fields and not from its arguments.
        this.label = this.label or Int.MIN_VALUE
        return self.loadByKey(null, this)
    }
    /**
     * These hold loadByKey's locals while it is suspended.
     */
    var key: String? = null
    var value: Any? = null
    var cache: Map<Any?, Any?>? = null
    var stateD: Any? = null
    var stateE: Any? = null
    var stateF: Any? = null
    var stateG: Any? = null
    var stateH: Any? = null
    var subKey: String? = null
}
