/*
 * Counts each emitted item in a shared IntRef. An item goes downstream while the count stays below
 * one; otherwise EmitHelper.emitAndThrow receives it together with value.
 */
package unnamed

import kotlin.jvm.internal.Ref

class FirstValueCollector(
    val count: Ref.IntRef,
    val downstream: FlowCollector3,
    val value: Any?,
) : FlowCollector3 {
    override suspend fun emit(item: Any?) {
        count.element++
        if (count.element < 1) {
            downstream.emit(item)
        } else {
            EmitHelper.emitAndThrow(downstream, item, value)
        }
    }
}
