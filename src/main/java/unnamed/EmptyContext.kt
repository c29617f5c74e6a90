/*
 * Exposes the empty coroutine context as a static field for callers.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object EmptyContext {
    @JvmField
    val DEFAULT: CoroutineContext = EmptyCoroutineContext
}
