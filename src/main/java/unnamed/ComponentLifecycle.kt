/*
 * Another name for the kotlinx FlowCollector, keeping its type parameter.
 */
package unnamed

typealias ComponentLifecycle<T> = kotlinx.coroutines.flow.FlowCollector<T>
