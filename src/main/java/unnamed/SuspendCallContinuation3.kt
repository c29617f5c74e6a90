/*
 * Continuation frame for the suspending SuspendCalls.call: it keeps a Ref holder, the raw resume
 * value and the label, and on resume re-enters call with 0L, null and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

internal class SuspendCallContinuation3(completion: Continuation<Any?>?) : ContinuationImpl(completion) {

    @JvmField
    var holder: Ref.ObjectRef<Any?>? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Flag the label as a resumed call
        label = label or Int.MIN_VALUE
        return SuspendCalls.call(0L, null, this)
    }
}
