/*
 * Resume frame for owner.execute. delegate holds a DatabaseSession while execute is suspended, and
 * invokeSuspend flags label as resumed and then re-enters execute with this frame.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class Session(
    @JvmField val owner: DatabaseSession,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    @JvmField var delegate: DatabaseSession? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // stores the unwrapped result value
        this.result = result.value
        label = label or Int.MIN_VALUE
        return owner.execute(this)
    }
}
