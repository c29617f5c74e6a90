/*
 * Holds an observable list of items and an observable locked flag for Compose.
 */
package unnamed

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

class BooleanStateHolder(isLocked: Boolean) {
    val items = mutableStateListOf<Any?>()
    val locked = mutableStateOf(isLocked)
}
