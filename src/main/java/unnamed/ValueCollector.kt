/*
 * Another name for the coroutines FlowCollector, keeping its type parameter.
 */
package unnamed

typealias ValueCollector<T> = kotlinx.coroutines.flow.FlowCollector<T>
