/*
 * Builds and adjusts coroutine contexts. It merges two contexts, adds a default dispatcher when no
 * interceptor is present, and finds a frame up a continuation's caller chain to store
 * thread-context data on. newCoroutineContext relies on mergeContexts for the scope's context plus
 * the extra element.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.CoroutineScope

object CoroutineHelper {

    fun mergeContexts(context: CoroutineContext, element: CoroutineContext, z: Boolean): CoroutineContext {
        // Each context is folded to a Boolean flag; if neither sets it, a plain plus is enough.
        val z2 = context.fold(false, LambdaDispatcher5(6)) as Boolean
        val z3 = element.fold(false, LambdaDispatcher5(6)) as Boolean
        return if (!z2 && !z3) {
            context + element
        } else {
            val emptyContext = EmptyCoroutineContext
            // When either flag is set, the first context is always refolded starting from empty,
            // but the element is refolded only when its own flag is set.
            var elementResult = context.fold(emptyContext as CoroutineContext, LambdaDispatcher5(7))
            var elementToAdd = element
            if (z3) {
                elementToAdd = elementToAdd.fold(emptyContext as CoroutineContext, LambdaDispatcher5(8))
            }
            elementResult + elementToAdd
        }
    }

    fun newCoroutineContext(coroutineScope: CoroutineScope, contextElement: CoroutineContext): CoroutineContext {
        val merged = mergeContexts(coroutineScope.coroutineContext, contextElement, true)
        val defaultDispatcher = DispatcherHolder.defaultDispatcher
        // A dispatcher the caller already supplied is kept, for example Dispatchers.IO; the
        // default is added only when no ContinuationInterceptor is present.
        return if (merged != defaultDispatcher && merged.get(ContinuationInterceptor.Key) == null) {
            merged + defaultDispatcher
        } else {
            merged
        }
    }

    /**
     * Returns null for continuations that are not stack frames, or when the context lacks the
     * ThreadContextKey element; otherwise saves context and value on the nearest ThreadLocalScope
     * caller frame found.
     */
    fun findThreadContextScope(continuation: Continuation<*>, collectContext: CoroutineContext, value: Any?): ThreadLocalScope? {
        if (continuation !is CoroutineStackFrame) return null
        var result: ThreadLocalScope? = null
        if (collectContext.get(ThreadContextKey.key) != null) {
            var frame = continuation as CoroutineStackFrame
            // The ResumeMarker check comes before each step up, so the starting frame itself is
            // never taken as the scope. The walk also ends when callerFrame is null.
            while (frame !is ResumeMarker) {
                frame = frame.callerFrame ?: break
                if (frame is ThreadLocalScope) {
                    result = frame as ThreadLocalScope
                    break
                }
            }
            result?.saveThreadContext(collectContext, value)
        }
        return result
    }
}
