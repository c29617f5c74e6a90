/*
 * Dispatches each invoke call on kind to a small body that casts the captured target and the
 * argument p1 to the types that body needs. Kinds 12, 19, 20, 24 and 25 compute a result: an index
 * label, a photo-id match, a set exclusion test, an orientation override and a color-matrix draw.
 * Every other kind throws UnsupportedOperationException. If the runtime types of target or p1 do
 * not match the kind, the call fails with ClassCastException.
 */
package unnamed

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.foundation.BasicTooltipState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import com.selrotec.data.model.Photo

// Several one-argument functions in one class; [kind] selects the body and [target] is its captured value.
class SwitchingFunction13(
    val kind: Byte,
    val target: Any
) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any = when (kind.toInt()) {
        0 -> throw UnsupportedOperationException("library-internal: AbstractCollection.a")
        1 -> throw UnsupportedOperationException("library-internal: AbstractMap.a")
        2 -> throw UnsupportedOperationException("library-internal: AndroidCursorHandle_androidKt.d")
        3 -> throw UnsupportedOperationException("library-internal: AppBarKt.r")
        4 -> throw UnsupportedOperationException("library-internal: AppBarKt.o")
        5 -> throw UnsupportedOperationException("library-internal: BasicTextContextMenuProviderKt.c")
        6 -> throw UnsupportedOperationException("library-internal: BasicTextFieldKt.f")
        7 -> throw UnsupportedOperationException("library-internal: BasicTooltipKt.g")
        8 -> throw UnsupportedOperationException("library-internal: BasicTooltipKt.BasicTooltipBox")
        9 -> throw UnsupportedOperationException("library-internal: BorderModifierNode.b")
        10 -> throw UnsupportedOperationException("library-internal: CacheDrawScopeDragShadowCallback.b")
        11 -> throw UnsupportedOperationException("library-internal: ChildSemanticsNode.a")
        // Formats the Int argument together with the function's value truncated toward zero. For
        // example, with v = 3 a value of 2.7 gives "3:2", and a value of -2.7 gives "3:-2".
        12 -> {
            val function = target as IndexValueFunction
            val v = p1 as Int
            "$v:${(function.invoke(v) as Number).toFloat().toInt()}"
        }
        13 -> throw UnsupportedOperationException("library-internal: ContextMenuGesturesKt.a")
        14 -> throw UnsupportedOperationException("library-internal: DatePickerKt.v")
        15 -> throw UnsupportedOperationException("library-internal: DefaultSingleRowTopAppBarOverride.b")
        16 -> throw UnsupportedOperationException("library-internal: DefaultTwoRowsTopAppBarOverride.a")
        17 -> throw UnsupportedOperationException("library-internal: DiskLruCache.e")
        18 -> throw UnsupportedOperationException("library-internal: DragGestureNode.a")
        // This predicate is true only for a Photo whose id equals the captured photo's id, so it
        // can find or filter that photo.
        19 -> {
            val photo = target as Photo
            (p1 as Photo).id == photo.id
        }
        // True when the string is absent from the captured set, so filtering with this predicate
        // drops every member of the set.
        20 -> !(target as Set<*>).contains(p1 as String)
        21 -> throw UnsupportedOperationException("library-internal: FlowLayoutKt.e")
        22 -> throw UnsupportedOperationException("library-internal: IconKt.a")
        23 -> throw UnsupportedOperationException("library-internal: IndicatorLineNode.a")
        24 -> {
            val activity = target as Activity
            // The cast only checks the argument type; the scope itself is not used.
            p1 as DisposableEffectScope
            // Hand the orientation to the user's setting and remember the previous one
            val prev = activity.requestedOrientation
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            // The previous orientation is read before the override, so the returned
            // OrientationRestorer receives the value that was in force before this effect ran.
            OrientationRestorer(activity, prev)
        }
        25 -> {
            val matrix = target as FloatArray
            val scope = p1 as ContentDrawScope
            scope.drawContext.canvas.let { canvas ->
                val paint = Paint()
                paint.colorFilter = ColorFilter.colorMatrix(ColorMatrix(matrix))
                // The layer spans the whole draw size and is composited through the paint's
                // color-matrix filter, so everything drawn before restore is recolored by the
                // captured 4x5 matrix.
                canvas.saveLayer(
                    Rect(Offset.Zero, scope.size),
                    paint
                )
                scope.drawContent()
                // Restore after drawContent pops the saved layer and composites it onto the canvas
                // through the filter; without it the save stack stays unbalanced.
                scope.drawContext.canvas.restore()
            }
        }
        26 -> throw UnsupportedOperationException("library-internal: LazyGridState.c")
        27 -> throw UnsupportedOperationException("library-internal: LazyGridState.Companion.c")
        28 -> throw UnsupportedOperationException("library-internal: LazyListMeasureKt.b")
        else -> throw UnsupportedOperationException("library-internal: LazyListState.c")
    }
}
