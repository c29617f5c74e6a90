package unnamed

import kotlin.jvm.internal.Ref

// Skips values while the predicate returns true, then forwards every value.
class DistinctFlowCollector(
    val skipFlag: Ref.BooleanRef,
    val delegate: FlowCollector3,
    val predicate: NullOrStartCheckLambda,
) : FlowCollector3 {
    override suspend fun emit(value: Any?) {
        // Once one value has passed, the predicate is never called again.
        if (skipFlag.element) {
            delegate.emit(value)
            return
        }
        // Throws if the predicate returns anything but a Boolean.
        val isSame = predicate.invoke(value) as Boolean
        if (isSame) return
        skipFlag.element = true
        delegate.emit(value)
    }
}
