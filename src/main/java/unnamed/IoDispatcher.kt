package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The IO dispatcher under the names callers use. */
class IoDispatcher private constructor() {
    companion object {
        @JvmField
        val INSTANCE: CoroutineDispatcher = Dispatchers.IO

        val instance: CoroutineDispatcher get() = Dispatchers.IO

        val dispatcher: CoroutineDispatcher get() = Dispatchers.IO
    }
}
