/*
 * Creates a mutable state flow that starts at the given value.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

object StateStores {
    fun <T> mutableOf(initial: T): MutableStateFlow<T> = MutableStateFlow(initial)
}
