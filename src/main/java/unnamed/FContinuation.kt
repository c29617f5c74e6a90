/*
 * Resumption frame for PaymentManager.runOperation. invokeSuspend records the raw resumed value,
 * marks label, then calls runOperation again with this frame; COROUTINE_SUSPENDED passes through,
 * and any other outcome is returned wrapped in Result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class FContinuation(@JvmField val owner: PaymentManager, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    @JvmField var local0: Any? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Sets the sign bit and keeps the low bits; label 2 becomes Int.MIN_VALUE + 2.
        this.label = label or Int.MIN_VALUE
        val outcome = owner.runOperation(null, this)
        if (outcome === COROUTINE_SUSPENDED) {
            return outcome
        }
        // The callee hands back the unwrapped Result value; wrap it again for the caller.
        return Result<Any?>(outcome)
    }
}
