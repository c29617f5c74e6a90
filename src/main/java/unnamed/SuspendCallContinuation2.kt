/*
 * Holds the locals that CardMotionUtils.modifyRotation keeps between suspensions, along with the
 * last resume result and a state label. On resumption, invokeSuspend stores the result, sets the
 * label's top bit, and calls modifyRotation again with zeros, nulls and itself as the
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation state of CardMotionUtils.modifyRotation.
internal class SuspendCallContinuation2(
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var zIndexValue: Long = 0L
    var initialRotation: Float = 0f
    var startAnimTimer: Any? = null
    var timer: ScreenLambda? = null
    var maxZignoreFrames: Int = 0

    var result: Result<Any?> = Result.success(null)

    var suspendState: Int = 0

    override fun invokeSuspend(suspendResult: Result<Any?>): Any? {
        result = suspendResult
        // Or-ing with Int.MIN_VALUE sets only the top bit and leaves the lower 31 bits as they
        // were. For example, a label of 1 becomes 0x80000001.
        suspendState = suspendState or Int.MIN_VALUE

        return CardMotionUtils.modifyRotation(0L,
            0f,
            0f,
            0f,
            0f,
            false,
            0f,
            0L,
            null,
            null,
            this)
    }

}
