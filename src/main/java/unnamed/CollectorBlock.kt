/*
 * Names the suspend block type that takes a scope and collector.
 */
package unnamed

typealias CollectorBlock = suspend (kotlinx.coroutines.CoroutineScope, kotlinx.coroutines.flow.FlowCollector<Any?>) -> Unit
