@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation of [LensPickerView.loadLenses]; resuming stores the result and re-enters the owner.
 */
internal class OwnerContinuation(val owner: LensPickerView, impl: ContinuationImpl?) : ContinuationImpl(impl) {
    public var result: Any? = null
    var label: Int = 0
    public var mimeType: String? = null
    public var resumed: Boolean = false

    override fun invokeSuspend(p1: Result<Any?>): Any? {
        // Stored before re-entry so loadLenses can pick up the resumed value.
        this.result = p1
        // Sign bit marks the call as a resumption
        this.label = this.label or Int.MIN_VALUE
        // Always re-enters with false; the value returned by loadLenses is passed straight back.
        return (owner::loadLenses as (Any?, Continuation<Any?>) -> Any?)(false, this as Continuation<Any?>)
    }
}
