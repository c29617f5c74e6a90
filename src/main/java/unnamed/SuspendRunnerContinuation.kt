/*
 * Resume frame for loadBitmap, with four local slots, the last result and a label. invokeSuspend
 * stores the result, sets the label's sign bit and calls loadBitmap again with nulls, zero and
 * itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendRunnerContinuation(completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    var `L$0`: Any? = null
    var `L$1`: Any? = null
    var `L$2`: Any? = null
    var `L$3`: Any? = null
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return loadBitmap(null, null, 0, this)
    }
}
