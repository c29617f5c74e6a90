/*
 * A second local name for kotlinx coroutines Flow, same as Flow.
 */
package unnamed

typealias Flow2<T> = kotlinx.coroutines.flow.Flow<T>
