package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/** Cache keys of images currently on screen; while any are, background prefetches hold back. */
object VisibilityState {
    val visibleKeys = MutableStateFlow<Set<String>>(emptySet())
}
