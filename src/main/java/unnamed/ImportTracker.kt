package unnamed

import java.util.concurrent.ConcurrentHashMap

/** The keys of photos whose import is still being tracked; a deleted photo's key is dropped. */
object ImportTracker {
    val keys: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun remove(key: String) {
        keys.remove(key)
    }
}
