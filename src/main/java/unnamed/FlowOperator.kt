/*
 * Implements flow operators chosen by kind over a source and a handler. Kind 0 retries collection,
 * and 1 collects through a DistinctFlowCollector sharing a boolean flag. Kinds 2 to 4 combine an
 * array of flows via CoroutineCompletionHelper, each with a CollectingSuspendLambda whose last
 * argument is 1, 2 or 3.
 */
package unnamed

import kotlin.jvm.internal.Ref

class FlowOperator(
    private val source: Any,
    private val handler: Function<*>,
    private val kind: Byte
) : Flow2<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: ValueCollector<Any?>) {
        when (kind.toInt()) {
            0 -> {
                    // Collects again while the handler asks for another attempt
                    var attempt = 0L
                    while (true) {
                        // collectSuppressing hands back the failure instead of throwing, or null
                        // when the source completes, which ends the loop.
                        val error = FlowCollectHelper.collectSuppressing(source as Flow2<*>, collector) ?: break
                        // The handler gets the collector, the error and the zero-based attempt
                        // count, and false rethrows the error. A handler allowing two retries
                        // collects the source at most three times.
                        val retry = (handler as RetryPredicate).invoke(collector, error, attempt) as Boolean
                        if (!retry) throw error
                        attempt++
                    }
            }
            1 -> {
                    val collecting = Ref.BooleanRef()
                    (source as FlowOwner).collect(DistinctFlowCollector(collecting, collector, handler as NullOrStartCheckLambda))
            }
            2 -> {
                    CoroutineCompletionHelper.runInTransaction(collector, CoroutineDispatchers, CollectingSuspendLambda(null, handler as Function4<*, *, *, *, *>, 1), source as Array<Flow2<*>>)
            }
            3 -> {
                    CoroutineCompletionHelper.runInTransaction(collector, CoroutineDispatchers, CollectingSuspendLambda(null, handler as CombineTransform, 2), source as Array<Flow2<*>>)
            }
            else -> {
                    CoroutineCompletionHelper.runInTransaction(collector, CoroutineDispatchers, CollectingSuspendLambda(null, handler as Function6<*, *, *, *, *, *, *>, 3), source as Array<Flow2<*>>)
            }
        }
    }
}
