package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.functions.Function2
import sun.misc.Unsafe

abstract class CoroutineBuilders {
    companion object {
        @JvmStatic
        fun launch(
            scope: CoroutineContextProvider,
            context: CoroutineContext = EmptyCoroutineContext,
            block: Function2<Any?, Any?, Any?>,
        ): SyncDeferred {
            // Merges the scope's context with the extra elements before the job is created.
            val newContext = CoroutineHelper.newCoroutineContext(scope, context)
            val coroutine = SyncDeferred(newContext, true)
            // DEFAULT schedules the block right away; the returned job is not awaited here.
            coroutine.start(CoroutineStart.DEFAULT, coroutine, block)
            return coroutine
        }

        @JvmStatic
        fun async(
            scope: CoroutineContextProvider,
            context: CoroutineContext = EmptyCoroutineContext,
            start: CoroutineStart = CoroutineStart.DEFAULT,
            block: Function2<Any?, Any?, Any?>,
        ): SearchJobHandle {
            val newContext = CoroutineHelper.newCoroutineContext(scope, context)
            // A lazy handle keeps the block so it can start later. Every other start mode begins
            // at once.
            val coroutine: SearchJobHandle = if (start == CoroutineStart.LAZY) {
                LazySearchJobHandle(newContext, block)
            } else {
                SearchJobHandle(newContext, true)
            }
            coroutine.start(start, coroutine, block)
            return coroutine
        }

        @JvmStatic
        suspend fun withContext(
            context: CoroutineContext,
            block: Function2<Any?, Any?, Any?>,
        ): Any? = suspendCoroutineUninterceptedOrReturn { uCont ->
            val oldContext = uCont.context
            // Depending on the fold result, contexts are merged through mergeContexts instead of a
            // plain plus.
            val newContext = if (context.fold(false, LambdaDispatcher5(6)) as Boolean) {
                CoroutineHelper.mergeContexts(oldContext, context, false)
            } else {
                oldContext + context
            }
            // Throws before any work starts if the merged context's job is already cancelled.
            JobUtils.ensureActive(newContext)
            var result: Any?
            if (newContext === oldContext) {
                val coroutine = DelegatingContinuation4(uCont, newContext)
                result = UndispatchedStarter.startUndispatchedOrReturn(coroutine, coroutine, block)
            } else {
                val interceptorKey = ContinuationInterceptor.Key
                // A different interceptor means the block runs elsewhere, and the caller must
                // suspend until it resumes.
                if (newContext[interceptorKey] != oldContext[interceptorKey]) {
                    val coroutine = ResumeMarker(uCont, newContext)
                    CoroutineStarter.startCoroutine(block, coroutine, coroutine)
                    // Marks the coroutine as suspended unless it has already completed
                    do {
                        val unsafe: Unsafe = UnsafeHolder.unsafe
                        val offset = ResumeMarker.stateOffset
                        val decision = unsafe.getIntVolatile(coroutine, offset)
                        // 2 means the block already completed on the other dispatcher. Its value
                        // is returned directly, and a failure is rethrown here.
                        if (decision != 0) {
                            if (decision == 2) {
                                val state = CoroutineStates.unbox(coroutine.currentState())
                                if (state is FailedResult) {
                                    throw state.cause
                                }
                                return@suspendCoroutineUninterceptedOrReturn state
                            }
                            Errors.illegalState("Already suspended")
                            return@suspendCoroutineUninterceptedOrReturn null
                        }
                    } while (!unsafe.compareAndSwapInt(coroutine, offset, 0, 1))
                    result = COROUTINE_SUSPENDED
                } else {
                    // Same dispatcher but other elements changed. The block runs undispatched with
                    // thread-context elements swapped in.
                    val coroutine = ThreadLocalScope(uCont, newContext)
                    val scopeContext = coroutine.scopeContext
                    val oldValue = ThreadContextUtils.updateThreadContext(scopeContext, null)
                    try {
                        result = UndispatchedStarter.startUndispatchedOrReturn(coroutine, coroutine, block)
                    } finally {
                        // Restored in finally so a throwing block cannot leak its thread-local
                        // values to the caller.
                        ThreadContextUtils.restoreThreadContext(scopeContext, oldValue)
                    }
                }
            }
            result
        }
    }

}
