/*
 * Collects a flow through a wrapper collector that records exceptions, then decides which failure,
 * if any, leaves the call. Normal completion returns null.
 */
package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

object FlowCollectHelper {
    @OptIn(InternalCoroutinesApi::class)
    suspend fun collectSuppressing(flow: Flow2<*>, collector: ValueCollector<Any?>): Throwable? {
        val original = Ref.ObjectRef<Throwable?>()
        try {
            flow.collect(ExceptionCapturingCollector(collector, original))
            return null
        } catch (e: Throwable) {
            val collectedException = original.element
            when {
                // The collector's own exception surfacing unchanged is rethrown as is.
                collectedException != null && collectedException == e -> throw e
                // The job's own cancellation cause is rethrown unchanged
                currentCoroutineContext()[Job]?.takeIf { it.isCancelled }?.getCancellationException() == e -> throw e
                collectedException == null -> return e
                // A cancellation is attached to the collector's failure, and that failure is
                // thrown.
                e is CancellationException -> {
                    collectedException.addSuppressed(e)
                    throw collectedException
                }
                else -> {
                    e.addSuppressed(collectedException)
                    throw e
                }
            }
        }
    }
}
