/*
 * Emits the value to the collector, then always throws EmitAbortException carrying throwValue.
 */
package unnamed

object EmitHelper {
    @JvmStatic
    suspend fun emitAndThrow(collector: ValueCollector<Any?>, value: Any?, throwValue: Any?): Nothing {
        collector.emit(value)
        throw EmitAbortException(throwValue)
    }
}
