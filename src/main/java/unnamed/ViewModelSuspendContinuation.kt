/*
 * On each resumption, stores the incoming result, flags labelBits and calls handleRequest again
 * with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.Result
import kotlin.coroutines.jvm.internal.ContinuationImpl

// FilmRollViewModel.handleRequest 的续体：保存恢复结果与状态标记
class ViewModelSuspendContinuation(
    val viewModel: FilmRollViewModel,
    impl: ContinuationImpl
) : ContinuationImpl(impl) {
    var result: Result<Any?> = Result.success(null)
    var labelBits: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // OR with Int.MIN_VALUE sets only the sign bit; the lower bits of labelBits stay
        // unchanged.
        labelBits = labelBits or Int.MIN_VALUE
        return viewModel.handleRequest(this)
    }
}
