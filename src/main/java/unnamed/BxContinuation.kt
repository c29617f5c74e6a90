/*
 * Lets addPhotosToRoll suspend and resume. The spill fields keep its in-progress values between
 * suspensions, and invokeSuspend stores the resumed result and calls that method again with this
 * object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation holding the suspended state of FilmRollViewModel.addPhotosToRoll
class BxContinuation(
    @JvmField val viewModel: FilmRollViewModel,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {

    @JvmField var spill0: Any? = null
    @JvmField var spill1: Any? = null
    @JvmField var spill2: Any? = null
    @JvmField var spill3: List<*>? = null
    @JvmField var spill4: Any? = null
    @JvmField var spill5: Any? = null
    @JvmField var spill6: Any? = null
    @JvmField var spill7: List<*>? = null
    @JvmField var spill8: List<*>? = null
    @JvmField var spill9: Any? = null
    @JvmField var intSpill = 0
    var result: Result<Any?> = Result.success(null)
    @JvmField var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit of label while keeping its lower bits, so the step number survives
        // into the re-entered call.
        label = label or Int.MIN_VALUE
        return viewModel.addPhotosToRoll(null, null, this)
    }
}
