/*
 * Collects the owner's flow in the given scope, passing each value through a ScopedFlowCollector
 * that shares a new reference cell.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

private class FlowCollectLambda(private val flow: FlowOwner, private val collector: ValueCollector<Any?>) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val observer = Ref.ObjectRef<Any?>()
        flow.flow.collect(ScopedFlowCollector(observer, scope = scope, flow = flow, collector = collector))
    }
}
