/*
 * Packs many unrelated one-argument conversions into one Function1 class, and kind, fixed at
 * construction, picks the branch. Each branch casts the argument to the type it expects, so
 * another type throws ClassCastException. Some branches build log text, some filter sync records,
 * some read night mode from Resources, and the rest forward to Compose helpers.
 */
package unnamed

import androidx.compose.foundation.gestures.TargetedFlingBehaviorKt
import androidx.compose.foundation.text.TextFieldKeyInput
import androidx.compose.foundation.text.TextFieldKeyInputKt
import androidx.compose.foundation.text.TextFieldScrollerPosition
import androidx.compose.foundation.text.input.internal.TextFieldKeyEventHandler
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.TabIndicatorOffsetNode
import androidx.compose.material3.TextKt
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.input.TextFieldValue

/** Shared single-argument function; [kind] selects which conversion is applied to the argument. */
class ValueFormatter(val kind: Byte) : Function1<Any?, Any?> {
    /**
     * Kinds above 28, and negative kinds, all fall to the final branch.
     */
    override operator fun invoke(p1: Any?): Any? =
        when (kind) {
            0.toByte() -> SwipeToDismissBoxState.a(p1 as androidx.compose.material3.SwipeToDismissBoxValue)
            // Example: an entry width to 1080 gives "width=1080"; a null key or value prints as
            // "null".
            1.toByte() -> (p1 as Map.Entry<*, *>).let { e -> "${e.key}=${e.value}" }
            // True for every roll unless syncStatus is exactly "PENDING_DELETE"; the comparison is
            // case-sensitive.
            2.toByte() -> (p1 as com.selrotec.data.local.entity.FilmRollEntity).syncStatus != "PENDING_DELETE"
            // Uses the first 10 characters of cloudKey, then ∅ for a null or blank url and ✓
            // otherwise, then up to 12 characters of thumbCloudKey or —. Example: cloudKey
            // "abcdefghijkl", url "" and a null thumb give "abcdefghij…→url=∅ thumb=—".
            3.toByte() -> (p1 as com.selrotec.data.remote.sync.DownloadUrlResult).let {
                "${it.cloudKey.take(10)}…→url=${if (it.url.isNullOrBlank()) "∅" else "✓"} thumb=${(it.thumbCloudKey ?: "—").take(12)}"
            }
            // Same fields as kind 3, cut to 8 and 14 characters; take returns short keys whole.
            4.toByte() -> (p1 as com.selrotec.data.remote.sync.DownloadUrlResult).let {
                "${it.cloudKey.take(8)}… url=${if (it.url.isNullOrBlank()) "∅" else "✓"} " +
                    "tKey=${(it.thumbCloudKey ?: "—").take(14)}"
            }
            // True only when the flag is exactly true, so null counts as false, and deletedAt is
            // null or blank.
            5.toByte() -> (p1 as com.selrotec.data.remote.sync.CloudPhotoDto).let {
                (it.needsCloudReupload == true) && it.deletedAt.isNullOrBlank()
            }
            6.toByte() -> (p1 as com.selrotec.data.remote.sync.CloudPhotoDto).id
            // Kinds 7 and 8 ignore the Resources and give a fixed false or true, but the cast
            // still runs.
            7.toByte() -> (p1 as android.content.res.Resources).let { false }
            8.toByte() -> (p1 as android.content.res.Resources).let { true }
            // True only when the night bits of uiMode say night; undefined and not-night modes
            // both give false.
            9.toByte() -> (p1 as android.content.res.Resources).let { res ->
                ((res.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                    android.content.res.Configuration.UI_MODE_NIGHT_YES)
            }
            // This branch, kinds 11 to 28 and the final branch only cast the argument and pass it
            // on, returning whatever the helper returns.
            10.toByte() -> TabIndicatorOffsetNode.a(p1 as androidx.compose.ui.layout.Placeable.PlacementScope)
            11.toByte() -> TargetedFlingBehaviorKt.a(p1 as kotlin.Float)
            12.toByte() -> TextFieldKeyEventHandler.b(p1 as androidx.compose.foundation.text.input.internal.selection.SelectionMovementDeletionContext)
            13.toByte() -> androidx.compose.foundation.text.input.internal.TextFieldKeyEventHandler.a(p1 as androidx.compose.foundation.text.input.internal.selection.SelectionMovementDeletionContext)
            14.toByte() -> TextFieldKeyInput.a(p1 as androidx.compose.foundation.text.selection.TextFieldPreparedSelection)
            15.toByte() -> TextFieldKeyInput.j(p1 as androidx.compose.foundation.text.selection.TextFieldPreparedSelection)
            16.toByte() -> TextFieldKeyInput.f(p1 as androidx.compose.foundation.text.selection.TextFieldPreparedSelection)
            17.toByte() -> TextFieldKeyInput.e(p1 as androidx.compose.foundation.text.selection.TextFieldPreparedSelection)
            18.toByte() -> TextFieldKeyInput.b(p1 as androidx.compose.foundation.text.selection.TextFieldPreparedSelection)
            19.toByte() -> TextFieldKeyInput.c(p1 as androidx.compose.foundation.text.selection.TextFieldPreparedSelection)
            20.toByte() -> TextFieldKeyInput.i(p1 as androidx.compose.foundation.text.selection.TextFieldPreparedSelection)
            21.toByte() -> TextFieldKeyInput.h(p1 as androidx.compose.foundation.text.selection.TextFieldPreparedSelection)
            22.toByte() -> TextFieldKeyInput.d(p1 as androidx.compose.ui.text.input.TextFieldValue)
            23.toByte() -> TextFieldKeyInputKt.b(p1 as androidx.compose.ui.text.input.TextFieldValue)
            24.toByte() -> TextFieldScrollerPosition.b(p1 as List<*>)
            25.toByte() -> TextFieldSelectionManager.a(p1 as androidx.compose.ui.text.input.TextFieldValue)
            26.toByte() -> TextFieldSelectionState.d(p1 as androidx.compose.ui.geometry.Rect)
            27.toByte() -> TextFieldValue.b(p1)
            28.toByte() -> TextKt.l(p1 as TextLayoutResult)
            else -> TextKt.m(p1 as TextLayoutResult)
        }
}
