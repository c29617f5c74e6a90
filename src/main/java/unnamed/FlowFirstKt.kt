/*
 * Both first overloads collect into a reference seeded with a sentinel. An AbortFlowException
 * owned by the overload's own collector ends collection early. If the reference still holds the
 * sentinel afterwards, the flow produced no usable element.
 */
package unnamed

import kotlin.jvm.internal.Ref

public suspend fun <T> Flow<T>.first(): T {
    // Sentinel meaning that no element has been collected
    val noValue = ValueDecoder.NO_VALUE
    val result = Ref.ObjectRef<Any?>()
    result.element = noValue
    val collector = CapturingCollector(5, result)
    try {
        collect(collector)
    } catch (e: AbortFlowException) {
        // An abort raised by any other collector is rethrown unchanged.
        if (e.owner !== collector) throw e
    }
    val element = result.element
    if (element !== noValue) {
        @Suppress("UNCHECKED_CAST")
        return element as T
    }
    reportNoSuchElement("Expected at least one element")
    @Suppress("UNCHECKED_CAST")
    return null as T
}

public suspend fun <T> Flow<T>.first(predicate: suspend (T) -> Boolean): T {
    // Sentinel meaning that no matching element has been collected
    val noValue = ValueDecoder.NO_VALUE
    val result = Ref.ObjectRef<Any?>()
    result.element = noValue
    val collector = PredicateCollector(predicate, result, 0)
    try {
        collect(collector)
    } catch (e: AbortFlowException) {
        if (e.owner !== collector) throw e
    }
    val element = result.element
    // An empty flow, or one where no element matched, leaves the sentinel in place; for example,
    // first { it > 5 } on 1, 2, 3 throws.
    if (element === noValue) {
        throw NoSuchElementException("Expected at least one element matching the predicate $predicate")
    }
    @Suppress("UNCHECKED_CAST")
    return element as T
}
