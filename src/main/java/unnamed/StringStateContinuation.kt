/*
 * A continuation for FilmRollViewModel.recoverCameraCover. tag and state hold that function's
 * values across a suspension, and each resume stores the result, marks resumeLabel and calls
 * recoverCameraCover again with nulls and this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class StringStateContinuation(val owner: FilmRollViewModel, completion: ContinuationImpl) : ContinuationImpl(completion) {
    var tag: String? = null
    var state: Any? = null
    var result: Result<Any?> = Result.success(null)
    var resumeLabel: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // 置位最高位，标记本次为恢复调用
        resumeLabel = resumeLabel or Int.MIN_VALUE
        return owner.recoverCameraCover(null, null, this)
    }
}
