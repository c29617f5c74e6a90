/*
 * Implements collect by switching on the kind byte and casting the payload to match: a holder
 * whose inner flow is collected through an adapter, a flow collected through an adapter, a flow
 * collected until an abort tagged for this call, a suspend block run as an extension on a scope
 * wrapping the collector, or an array of flows combined into one stream.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref

class CollectDispatcher(
    val kind: Byte,
    val payload: Any
) : tz0<Any?> {
    override suspend fun collect(collector: wz0<Any?>) {
        when (kind.toInt()) {
            0 -> {
                val holder = payload as StateFlowHolder
                holder.flow.collect(CollectorAdapter(collector, 0))
            }
            1 -> {
                (payload as me3<Any?>).collect(CollectorAdapter(collector, 1))
            }
            2 -> {
                val collector2 = payload as SwitchingFlow<Any?, Any?>
                // A fresh object tags this collection, so an abort carrying it can be told apart
                // from one raised by another collection.
                val owner = Any()
                try {
                    collector2.collect(FirstValueCollector(Ref.IntRef(), collector, owner))
                } catch (e: k) {
                    // Only an abort raised for this collection ends it quietly
                    if (e.a !== owner) {
                        throw e
                    }
                }
            }
            3 -> {
                val collector2 = payload as suspend wz0<Any?>.() -> Unit
                val scope = w33(collector, coroutineContext)
                try {
                    scope.collector2()
                } finally {
                    // Runs even if the block throws, so the scope's intercepted continuation is
                    // released on every exit.
                    scope.releaseIntercepted()
                }
            }
            else -> {
                val flows = (payload as Array<tz0<Any?>>)
                AppUtils3.runInTransaction(collector, FlowSet(9, flows), CombineLatestCollector(3, null), flows)
            }
        }
    }
}
