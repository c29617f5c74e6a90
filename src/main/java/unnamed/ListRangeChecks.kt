/*
 * Throws when an index or range falls outside a list. An element index must lie in 0 until size,
 * while a range may end at size itself. Order is checked first, so from 5 and to 2 fails as out of
 * order even on an empty list.
 */
package unnamed

/** Index checks of the list views. */
object ListRangeChecks {
    @JvmStatic
    fun checkElementIndex(list: List<*>, index: Int) {
        if (index < 0 || index >= list.size) {
            throw IndexOutOfBoundsException("Index $index is out of bounds. The list has ${list.size} elements.")
        }
    }

    @JvmStatic
    fun checkRangeIndexes(list: List<*>, fromIndex: Int, toIndex: Int) {
        if (fromIndex > toIndex) {
            throw IllegalArgumentException("Indices are out of order. fromIndex ($fromIndex) is greater than toIndex ($toIndex).")
        }
        if (fromIndex < 0) {
            throw IndexOutOfBoundsException("fromIndex ($fromIndex) is less than 0.")
        }
        if (toIndex > list.size) {
            throw IndexOutOfBoundsException("toIndex ($toIndex) is more than than the list size (${list.size})")
        }
    }
}
