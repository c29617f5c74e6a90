/*
 * Resume frame for owner.updateProgress. Its untyped, text, counter and progress fields hold that
 * method's locals while it is suspended, and result and label hold the resumed value and the
 * current step. When the awaited work finishes, invokeSuspend calls updateProgress again with this
 * frame, passing null and 0.0f.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class FloatSuspendContinuation(
    @JvmField val owner: SuspendOwner,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    @JvmField var firstValue: Any? = null
    @JvmField var secondValue: Any? = null
    @JvmField var firstText: String? = null
    @JvmField var thirdValue: Any? = null
    @JvmField var stateHolder: SyncUiState? = null
    @JvmField var fourthValue: Any? = null
    @JvmField var fifthValue: Any? = null
    @JvmField var secondText: String? = null
    @JvmField var sixthValue: Any? = null
    @JvmField var progress: Float = 0.0f
    @JvmField var counterA: Int = 0
    @JvmField var counterB: Int = 0
    @JvmField var counterC: Int = 0
    @JvmField var counterD: Int = 0
    @JvmField var counterE: Int = 0
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // stores the unwrapped result value
        this.result = result.value
        // The sign bit marks this call as a resumption, and the step number stays in the low bits.
        label = label or Int.MIN_VALUE
        return owner.updateProgress(null, 0.0f, this)
    }
}
