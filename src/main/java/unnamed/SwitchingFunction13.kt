package unnamed

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.animation.core.AnimationScope
import androidx.compose.foundation.BasicTooltipState
import androidx.compose.foundation.BorderModifierNode
import androidx.compose.foundation.contextmenu.ContextMenuGesturesKt
import androidx.compose.foundation.contextmenu.ContextMenuState
import androidx.compose.foundation.draganddrop.CacheDrawScopeDragShadowCallback
import androidx.compose.foundation.gestures.DragGestureNode
import androidx.compose.foundation.layout.FlowLayoutKt
import androidx.compose.foundation.lazy.LazyListMeasureKt
import androidx.compose.foundation.lazy.LazyListMeasuredItemProvider
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridPrefetchStrategy
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.text.AndroidCursorHandle_androidKt
import androidx.compose.foundation.text.BasicTextFieldKt
import androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProvider
import androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProviderKt
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.selection.OffsetProvider
import androidx.compose.material3.AppBarKt
import androidx.compose.material3.BottomAppBarScrollBehavior
import androidx.compose.material3.BottomAppBarState
import androidx.compose.material3.DatePickerKt
import androidx.compose.material3.DefaultSingleRowTopAppBarOverride
import androidx.compose.material3.DefaultTwoRowsTopAppBarOverride
import androidx.compose.material3.IconKt
import androidx.compose.material3.IndicatorLineNode
import androidx.compose.material3.SingleRowTopAppBarOverrideScope
import androidx.compose.material3.TooltipState
import androidx.compose.material3.TwoRowsTopAppBarOverrideScope
import androidx.compose.material3.internal.BasicTooltipKt
import androidx.compose.material3.internal.ChildSemanticsNode
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.TraversableNode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import coil.disk.DiskLruCache
import com.selrotec.data.model.Photo
import java.io.IOException
import kotlin.collections.AbstractCollection
import kotlin.collections.AbstractMap

// Several one-argument functions in one class; [kind] selects the body and [target] is its captured value.
class SwitchingFunction13(
    val kind: Byte,
    val target: Any
) : Function1<Any, Any> {
    /**
     * Each branch casts target and p1 to the types its body needs, so a mismatched pair throws
     * ClassCastException. Kinds 0 to 28 are matched exactly, and any other value, negative ones
     * included, falls through to the LazyListState branch.
     */
    override fun invoke(p1: Any): Any = when (kind.toInt()) {
        0 -> AbstractCollection.a(target as AbstractCollection<*>, p1)
        1 -> AbstractMap.a(target as AbstractMap<*, *>, p1 as Map.Entry<*, *>)
        2 -> AndroidCursorHandle_androidKt.d(target as OffsetProvider, p1 as SemanticsPropertyReceiver)
        3 -> AppBarKt.r(target as BottomAppBarScrollBehavior, p1 as Float)
        4 -> AppBarKt.o(target as BottomAppBarState, p1 as AnimationScope<*, *>)
        5 -> BasicTextContextMenuProviderKt.c(target as BasicTextContextMenuProvider, p1 as DisposableEffectScope)
        6 -> BasicTextFieldKt.f(target as TextFieldSelectionState, p1 as DisposableEffectScope)
        7 -> BasicTooltipKt.g(target as TooltipState, p1 as DisposableEffectScope)
        8 -> androidx.compose.foundation.BasicTooltipKt.a(target as BasicTooltipState, p1 as DisposableEffectScope)
        9 -> BorderModifierNode.b(target as BorderModifierNode, p1 as CacheDrawScope)
        10 -> CacheDrawScopeDragShadowCallback.b(target as CacheDrawScopeDragShadowCallback, p1 as ContentDrawScope)
        11 -> ChildSemanticsNode.a(target as SemanticsPropertyReceiver, p1 as TraversableNode)
        12 -> {
            val function = target as IndexValueFunction
            // The result is built as "index:value". The value goes through Float and is then
            // truncated toward zero, so index 3 mapped to 2.7 gives "3:2". Large integers can lose
            // precision on the way, so 16777217 prints as 16777216. A result that is not a Number
            // throws.
            val v = p1 as Int
            "$v:${(function.invoke(v) as Number).toFloat().toInt()}"
        }
        13 -> ContextMenuGesturesKt.a(target as ContextMenuState, p1 as Offset)
        14 -> DatePickerKt.v(target as Pair<*, *>, p1 as SemanticsPropertyReceiver)
        15 -> DefaultSingleRowTopAppBarOverride.b(target as SingleRowTopAppBarOverrideScope, p1 as Float)
        16 -> DefaultTwoRowsTopAppBarOverride.a(target as TwoRowsTopAppBarOverrideScope, p1 as Float)
        17 -> DiskLruCache.e(target as DiskLruCache, p1 as IOException)
        18 -> DragGestureNode.a(target as DragGestureNode, p1 as PointerType)
        19 -> {
            // Two photos match on id alone, and every other field is ignored.
            val photo = target as Photo
            (p1 as Photo).id == photo.id
        }
        // This returns true when the string is absent from the set.
        20 -> !(target as Set<*>).contains(p1 as String)
        21 -> FlowLayoutKt.e(target as MutableVector<*>, p1 as Placeable.PlacementScope)
        22 -> IconKt.a(target as ColorProducer, p1 as CacheDrawScope)
        23 -> IndicatorLineNode.a(target as IndicatorLineNode, p1 as CacheDrawScope)
        24 -> {
            val activity = target as Activity
            p1 as DisposableEffectScope
            // Hand the orientation to the user's setting and remember the previous one
            val prev = activity.requestedOrientation
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            // The returned object carries the previous value so it can be handed back when the
            // effect is disposed.
            OrientationRestorer(activity, prev)
        }
        25 -> {
            val matrix = target as FloatArray
            val scope = p1 as ContentDrawScope
            scope.drawContext.canvas.let { canvas ->
                val paint = Paint()
                // ColorMatrix uses the 4x5 layout, so the array is expected to hold 20 values.
                paint.colorFilter = ColorFilter.colorMatrix(ColorMatrix(matrix))
                // The layer spans the full draw size, so content drawn outside it is clipped. The
                // filter is applied to the whole layer when it is restored.
                canvas.saveLayer(
                    Rect(Offset.Zero, scope.size),
                    paint
                )
                scope.drawContent()
                // This must pair with saveLayer above. Without it, later drawing on this canvas
                // would stay inside the filtered layer.
                scope.drawContext.canvas.restore()
            }
        }
        26 -> LazyGridState.c(target as LazyGridState, p1 as Float)
        27 -> LazyGridState.Companion.c(target as LazyGridPrefetchStrategy, p1 as List<*>)
        28 -> LazyListMeasureKt.b(target as LazyListMeasuredItemProvider, p1 as Int)
        else -> LazyListState.c(target as LazyListState, p1 as Float)
    }
}
