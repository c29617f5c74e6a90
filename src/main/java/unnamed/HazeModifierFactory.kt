package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Helpers R8 merged into one class: state flow creation, the lock marker of [SuspendLock] and the
 * hash search of [WeakReferenceList].
 */
object HazeModifierFactory {
    /** Marks a [SuspendLock] slot that is held but has no waiter. */
    @JvmField
    val LOCKED: Any = object : Any() {
        override fun toString(): String = "LOCKED"
    }

    @JvmStatic
    fun <T> createState(value: T): MutableStateFlow<T> = MutableStateFlow(value)

    /**
     * The index of [key] with hash [hash] in [set], or the bitwise complement of the index where it
     * belongs. Entries are sorted by hash; equal hashes are searched on both sides.
     */
    @JvmStatic
    fun indexOf(set: WeakReferenceList, key: Any?, hash: Int): Int {
        val n = set.count
        if (n == 0) return -1
        val hashes = set.hashes
        var lo = 0
        var hi = n - 1
        var index = -1
        while (lo <= hi) {
            val mid = (lo + hi) ushr 1
            val midVal = hashes[mid]
            if (midVal < hash) {
                lo = mid + 1
            } else if (midVal > hash) {
                hi = mid - 1
            } else {
                index = mid
                break
            }
        }
        if (index < 0) return lo.inv()
        if (key == set.values[index]) return index
        var end = index + 1
        while (end < n && hashes[end] == hash) {
            if (key == set.values[end]) return end
            end++
        }
        var i = index - 1
        while (i >= 0 && hashes[i] == hash) {
            if (key == set.values[i]) return i
            i--
        }
        return end.inv()
    }
}
