package unnamed

import androidx.compose.animation.core.AnimationScope
import androidx.compose.foundation.gestures.UpdatableAnimationState
import androidx.compose.foundation.lazy.layout.LazyLayoutScrollScope
import androidx.compose.foundation.lazy.layout.LazyLayoutScrollScopeKt
import androidx.compose.foundation.text.AndroidCursorHandle_androidKt
import androidx.compose.material3.ModalBottomSheetKt
import androidx.compose.material3.SheetState
import androidx.compose.material3.TabIndicatorOffsetNode
import androidx.compose.material3.internal.DraggableAnchorsConfig
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.IntSize
import kotlin.jvm.internal.Ref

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
     * The value moves into x and the placeable into y, so the label 3 branch passes x as the third
     * argument.
     */
    constructor(placeable: Placeable, scope: MeasureScope, value: Float) : this(value, placeable, scope, 3)

    constructor(state: UpdatableAnimationState, value: Float, block: Function1<*, *>) : this(value, state, block, 4)

    override fun invoke(input: Any?): Any? {
        // y, z and input must have the types cast for the label, or a ClassCastException is
        // thrown. Any label other than 0 to 3 takes the last branch.
        return when (label.toInt()) {
            0 -> AndroidCursorHandle_androidKt.a(x, y as ImageBitmap, z as ColorFilter, input as ContentDrawScope)
            1 -> LazyLayoutScrollScopeKt.b(x, y as Ref.FloatRef, z as LazyLayoutScrollScope, input as AnimationScope<*, *>)
            2 -> ModalBottomSheetKt.p(x, y as IntSize, z as SheetState, input as DraggableAnchorsConfig<*>)
            3 -> TabIndicatorOffsetNode.b(y as Placeable, z as MeasureScope, x, input as Placeable.PlacementScope)
            else -> UpdatableAnimationState.b(y as UpdatableAnimationState, x, z as Function1<*, *>, input as Long?)
        }
    }
}
