/*
 * A saved scroll position: roll id, item position and pixel offset from the top.
 */
package unnamed

data class ScrollAnchor(val rollId: String, val position: Int, val topOffset: Int)
