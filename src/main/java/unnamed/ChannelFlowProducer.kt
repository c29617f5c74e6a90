/*
 * Wraps a source flow as a ChannelFlow whose collect can skip the channel when capacity is -3. In
 * that case the operator's context is merged into the collector's. If nothing changes, the source
 * is collected directly. If the interceptor is unchanged, collection runs undispatched in the
 * merged context. Anything else falls through to the superclass's channel-based collect, and
 * flowCollect and the direct path both end in collectSource, which subclasses may override.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.coroutineContext

abstract class ChannelFlowProducer<T>(
    @JvmField val source: Flow<T>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    final override suspend fun collect(collector: FlowCollector3<T>) {
        // -3 marks a capacity that can be collected without a channel
        if (capacity == -3) {
            val collectContext = coroutineContext
            // When the fold over the operator's context yields false, the two contexts are simply
            // added; otherwise ContextMerging.merge combines them.
            val newContext = if (!context.fold(false, MergedLambda(6))) {
                collectContext + context
            } else {
                ContextMerging.merge(collectContext, context, false)
            }
            // Fast-path: When there is no additional context, we can directly collect the original flow
            if (newContext == collectContext) {
                collectSource(collector)
                return
            }
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                val collectorContext = coroutineContext
                // Collectors not already of these two types are bound to the current context
                // before the undispatched run.
                val target = if (collector !is ScopeSendingCollector<*> && collector !is PassThroughCollector) {
                    ContextBoundCollector(collector, collectorContext)
                } else {
                    collector
                }
                EmptyTables.runUndispatched(
                    newContext,
                    target,
                    ThreadContextSupport.stateFor(newContext),
                    MergedSuspendLambda(this, null, 3)
                )
                return
            }
        }
        super.collect(collector)
    }

    final override suspend fun flowCollect(collector: ConstraintSink<T>) =
        collectSource(ScopeSendingCollector(collector))

    open suspend fun collectSource(collector: FlowCollector3<T>) =
        source.collect(collector)

    final override fun toString(): String = "$source -> ${super.toString()}"
}
