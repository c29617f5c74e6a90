/*
 * Wraps a ValueCollector so any Throwable from upstream.emit is recorded in errorRef and then
 * rethrown unchanged.
 */
package unnamed

import kotlin.jvm.internal.Ref

class ExceptionCapturingCollector(
    private val upstream: ValueCollector<Any?>,
    private val errorRef: Ref.ObjectRef<Throwable?>
) : ValueCollector<Any?> {
    override suspend fun emit(value: Any?) {
        try {
            upstream.emit(value)
        } catch (e: Throwable) {
            errorRef.element = e
            throw e
        }
    }
}
