/*
 * Wraps a continuation so that each state handed to it is packed by ResultWrapper.wrap and passed
 * on to that continuation. The hand-off goes either through its interceptor or by resumeWith
 * directly. The wrapped continuation is also reported as the caller frame for coroutine stack
 * walking.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

open class DelegatingContinuation4(val continuation: Continuation<Any>, context: CoroutineContext) : s<Any?>(context, true), CoroutineStackFrame {
    final override fun N(): Boolean {
        return true
    }

    /**
     * Yields null when the wrapped continuation is not itself a stack frame, which ends the walk
     * here.
     */
    final override val callerFrame: CoroutineStackFrame?
        get() = continuation as? CoroutineStackFrame

    final override fun getStackTraceElement(): StackTraceElement? {
        return null
    }

    // Resumes the wrapped continuation through its interceptor
    override fun q(state: Any?) {
        // Uses the context's interceptor, or the continuation itself when none is set.
        val intercepted = continuation.intercepted()
        CloudStatusMapper.resumeWithResult(ResultWrapper.wrap(state), intercepted)
    }

    // Resumes the wrapped continuation directly
    override fun s(state: Any?) {
        continuation.resumeWith(ResultWrapper.wrap(state))
    }
}
