/*
 * Continuation for EmitHelper.emitAndThrow. On resume it stores the Result, sets the sign bit of
 * label, and calls emitAndThrow again with this continuation and null for the other three
 * arguments.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class DataLoadContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var state0: Any? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Result<Any?>): Any? {
        this.result = value
        label = label or Int.MIN_VALUE
        return (EmitHelper::emitAndThrow as (Any?, Any?, Any?, Continuation<Any?>) -> Any?)(null, null, null, this)
    }
}
