/*
 * Holds one shared empty IntArray, so callers need not allocate their own.
 */
package unnamed

object IntArrays {
    @JvmField
    val EMPTY = IntArray(0)
}
