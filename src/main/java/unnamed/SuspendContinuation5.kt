/*
 * Keeps three saved values and the resume result of a suspended TaskExecutor.execute call, and
 * calls execute again when the coroutine resumes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Resumes the suspending call TaskExecutor.execute.
class SuspendContinuation5(
    @JvmField val owner: TaskExecutor,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
    @JvmField var third: Any? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit of label marks this object as resumed; the null arguments are passed
        // because execute reads its state from these fields.
        label = label or Int.MIN_VALUE
        return owner.execute(null, null, null, this)
    }
}
