/*
 * Carries the suspended state of collectIntoRef. On resume it saves the incoming result, sets the
 * sign bit of label, and calls collectIntoRef again with itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

internal class ContinuationState(completion: Continuation<*>) : ContinuationImpl(completion as Continuation<Any?>) {
    @JvmField
    var resultRef: Ref.ObjectRef<Any?>? = null
    var result: Result<Any?> = Result.success(null)
    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return collectIntoRef(null, null, this)
    }
}
