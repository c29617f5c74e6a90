package unnamed

import kotlinx.coroutines.channels.SendChannel

/**
 * Tags each value with index so the receiver can tell which source sent it.
 */
class IndexedCollector(val delegate: SendChannel<IndexedValue<Any?>>, val index: Int) : ValueCollector<Any?> {

    override suspend fun emit(value: Any?) {
        delegate.send(IndexedValue(index, value))
        // Give other coroutines a chance to run before the next value
        CoroutineHelpers.yieldNow()
    }
}
