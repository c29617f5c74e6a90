package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/** A view model's coroutine scope; the view model closes it, which cancels its work. */
class CloseableScope(override val coroutineContext: CoroutineContext) : CoroutineScope, AutoCloseable {
    override fun close() {
        coroutineContext.cancel()
    }
}
