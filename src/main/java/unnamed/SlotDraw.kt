/*
 * Immutable position and size of one slot with its column; the source defaults to
 * serverLayoutGrid.
 */
package unnamed

data class SlotDraw(
    val col: Int,
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
    val source: String = "serverLayoutGrid"
)
