package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/** The main-thread dispatcher under the names callers use. */
object MainDispatchers {
    @JvmField
    val main: MainCoroutineDispatcher = Dispatchers.Main

    val dispatcher: MainCoroutineDispatcher get() = Dispatchers.Main
}
