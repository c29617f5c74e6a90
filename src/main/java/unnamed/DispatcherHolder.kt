package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The shared coroutine dispatchers: [dispatcher] for CPU work such as palette extraction, [io] for blocking IO. */
object DispatcherHolder {
    @JvmField
    val dispatcher: CoroutineDispatcher = Dispatchers.Default

    val defaultDispatcher: CoroutineDispatcher get() = Dispatchers.Default

    val io: CoroutineDispatcher get() = Dispatchers.IO

    val IoDispatcher: CoroutineDispatcher get() = Dispatchers.IO
}
