/*
 * Wraps a float, two untyped values and a byte label as a one-argument function, and invoke never
 * returns a value. Every label throws UnsupportedOperationException, and the label only selects
 * the message. The secondary constructors fix the label at 3 or 4 and reorder their arguments into
 * x, y and z.
 */
package unnamed

import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable

/**
 * Function1 adapter that passes its argument, together with the captured values,
 * to the call selected by [label].
 */
class DispatchingLambda(
    val x: Float,
    val y: Any?,
    val z: Any?,
    val label: Byte,
) : Function1<Any?, Any?> {

    /**
     * Stores value as x, placeable as y and scope as z under label 3, which matches the
     * TabIndicatorOffsetNode branch.
     */
    constructor(placeable: Placeable, scope: MeasureScope, value: Float) : this(value, placeable, scope, 3)

    /**
     * Stores state as y and block as z under label 4, which falls to the else branch of invoke.
     */
    constructor(state: Any, value: Float, block: Function1<*, *>) : this(value, state, block, 4)

    override fun invoke(input: Any?): Any? {
        return when (label.toInt()) {
            0 -> throw UnsupportedOperationException("library-internal: AndroidCursorHandle draw")
            1 -> throw UnsupportedOperationException("library-internal: LazyLayoutScrollScope animation step")
            2 -> throw UnsupportedOperationException("library-internal: ModalBottomSheet anchors")
            3 -> throw UnsupportedOperationException("library-internal: TabIndicatorOffsetNode placement")
            else -> throw UnsupportedOperationException("library-internal: UpdatableAnimationState frame")
        }
    }
}
