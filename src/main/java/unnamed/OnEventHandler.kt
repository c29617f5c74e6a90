package unnamed

/**
 * One drag report of a contact sheet cell, built by [DragGestureLambda]: the cell's step count and
 * bound, the direction flag, the drag offset and the x and y of the drag position.
 */
class OnEventHandler(
    val steps: Float,
    val bound: Float,
    val reverse: Boolean,
    val offset: Float,
    val x: Float,
    val y: Float,
)
