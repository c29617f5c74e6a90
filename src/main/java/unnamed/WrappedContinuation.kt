// ContinuationImpl and Result.value are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation of SyncRepository.refresh's state machine.
internal class WrappedContinuation(val self: SyncRepository, c: ContinuationImpl) : ContinuationImpl(c) {
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(arg: Result<Any?>): Any? {
        this.result = arg.value
        // Setting the sign bit marks this call as a resume, so refresh reuses this object.
        this.label = this.label or Int.MIN_VALUE
        return self.refresh(this)
    }
}
