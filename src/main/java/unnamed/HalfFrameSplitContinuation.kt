/*
 * Keeps the local state of `FilmRollViewModel.applyHalfFrameSplit` across its suspensions, with
 * one field for each value it must keep. On resume, `invokeSuspend` stores the unwrapped result
 * value, sets the sign bit of `stateBits`, and calls the same function again with this frame as
 * the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.selrotec.data.model.HalfFrameSplitState
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation holding frame-split state across [FilmRollViewModel.applyHalfFrameSplit]. */
internal class HalfFrameSplitContinuation(
    @JvmField val owner: FilmRollViewModel,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    @JvmField
    var path: String? = null

    @JvmField
    var frameSource: Any? = null

    @JvmField
    var cachedInput: Any? = null

    @JvmField
    var splitState: HalfFrameSplitState? = null

    @JvmField
    var cachedValue: Any? = null

    @JvmField
    var pendingValue: Any? = null

    @JvmField
    var halfFrame: Any? = null

    @JvmField
    var tempValue: Any? = null

    @JvmField
    var frames: List<*>? = null

    @JvmField
    var frameCursor: Any? = null

    /**
     * The two counters start at 0 on a new frame and keep their values between resumptions, like
     * the object fields above.
     */
    @JvmField
    var pageIndex: Int = 0

    @JvmField
    var frameIndex: Int = 0

    @JvmField
    var result: Any? = null

    @JvmField
    var stateBits: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        stateBits = stateBits or Int.MIN_VALUE
        // A null is passed for the first parameter on every resumption; this frame itself goes in
        // the continuation slot.
        return (owner::applyHalfFrameSplit as (Any?, Continuation<Any?>) -> Any?)(null, this)
    }
}
