/*
 * Records each successful ReceiveResult as the latest value without emitting it. On failure it
 * rethrows a closed result's cause. Otherwise it emits the held value, mapping NULL_VALUE to null,
 * and sets the holder to DONE.
 */
package unnamed

import kotlin.jvm.internal.Ref

class FlowCollectorLambda(
    private val collector: ValueCollector<Any?>,
    private val lastValue: Ref.ObjectRef<Any?>
) : suspend (ReceiveResult) -> Unit {
    override suspend fun invoke(result: ReceiveResult) {
        val value = result.holder
        val failed = value is FailureResult
        if (!failed) {
            lastValue.element = value
        }
        if (failed) {
            (value as? ClosedResult)?.cause?.let { throw it }
            // Flush the last pending value before finishing
            lastValue.element?.let {
                collector.emit(if (it !== LifecycleScopes.NULL_VALUE) it else null)
            }
            lastValue.element = LifecycleScopes.DONE
        }
    }
}
