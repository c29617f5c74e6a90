/*
 * Holds the suspended state of ResultProvider.fetchResult in four saved slots plus a resumed value
 * and a label, and re-enters fetchResult on resume.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ResultContinuation(
    @JvmField val owner: ResultProvider,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    @JvmField var savedFirst: Any? = null
    @JvmField var savedSecond: Any? = null
    @JvmField var savedThird: Any? = null
    @JvmField var savedFourth: Any? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit marks that the call is resuming this continuation.
        label = label or Int.MIN_VALUE
        val value = owner.fetchResult(null, null, null, null, this)
        // A suspended marker is passed straight up so the caller suspends too; any other value is
        // wrapped as a Result.
        if (value === COROUTINE_SUSPENDED) {
            return value
        }
        return Result<Any?>(value)
    }
}
