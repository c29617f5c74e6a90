/*
 * Continuation that stores the Result it is resumed with and sets the sign bit of label. It then
 * passes itself back to owner.execute to continue the work.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ResumeContinuation3(
    @JvmField val owner: SelectInstance,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    @JvmField var delegate: SelectInstance? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = label or Int.MIN_VALUE
        return owner.execute(this)
    }
}
