/*
 * Implements a two-argument function whose behavior is picked by kind: kind 8 orders film rolls by
 * a label from FilmRollViewModel.sortLabel, kind 12 orders map entries by count, and kind 26
 * renders update notes inside a composition. The captured target supplies each body's data: the
 * order list, a name lookup map or the UpdateInfo. Every other kind throws
 * UnsupportedOperationException, so instances are only usable with those three kinds. Arguments
 * are cast unchecked, so a kind paired with the wrong argument types fails with
 * ClassCastException.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import com.selrotec.util.UpdateManager.UpdateInfo


/**
 * Several two-argument lambdas merged into one class; [kind] selects which body runs
 * and [target] holds its captured value.
 */
class MergedFunction2(val kind: Byte, val target: Any?) : Function2<Any?, Any?, Any?> {
    /** Runs source composable [content] in the caller's composition. */
    @Suppress("UNCHECKED_CAST")
    private fun composable(composer: Composer, content: @Composable () -> Unit) = (content as (Composer, Int) -> Unit)(composer, 0)

    /**
     * Builds a kind-8 comparator whose target is uuids, later handed to sortLabel as the order
     * list; the viewModel argument is not stored.
     */
    constructor(viewModel: FilmRollViewModel, uuids: List<String>) : this(8, uuids)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Only kinds 8, 12 and 26 return a value; every other branch throws
        // UnsupportedOperationException.
        return when (kind.toInt()) {
            0 -> throw UnsupportedOperationException("library-internal: TextInclusionStrategy")

            1 -> throw UnsupportedOperationException("left out: file sort comparator of another version (FileEntry, FileComparators)")

            2 -> throw UnsupportedOperationException("library-internal: SelectionRegistrar")

            3 -> throw UnsupportedOperationException("library-internal: ContextMenuOwner")

            4 -> throw UnsupportedOperationException("library-internal: ComposerKt")

            5 -> throw UnsupportedOperationException("library-internal: FiniteAnimationSpec")

            6 -> throw UnsupportedOperationException("library-internal: TextContextMenuItem")

            7 -> throw UnsupportedOperationException("library-internal: DragAndDropSourceNode")

            8 -> {
                // Unchecked casts: callers must pass two FilmRollEntity values and construct the
                // instance with a List<String> target.
                val order = target as List<String>
                val rollA = p1 as FilmRollEntity
                val rollB = p2 as FilmRollEntity
                val labelA = FilmRollViewModel.sortLabel(rollA, order)
                // Labels compare ignoring case, so "abc" against "ABD" is negative and rollA sorts
                // first.
                val compareByLabel = labelA.compareTo(FilmRollViewModel.sortLabel(rollB, order), ignoreCase = true)
                // Equal labels: newest roll first
                if (compareByLabel == 0) rollB.createdAt.compareTo(rollA.createdAt) else compareByLabel
            }

            9 -> throw UnsupportedOperationException("library-internal: TextDragObserver")

            10 -> throw UnsupportedOperationException("library-internal: SheetState")

            11 -> throw UnsupportedOperationException("library-internal: MovableContent")

            12 -> {
                val values = target as LinkedHashMap<String, FilmModel>
                val entryA = p1 as Map.Entry<String, Int>
                val entryB = p2 as Map.Entry<String, Int>
                // The values are read crosswise, so the order is descending by count: entryA at 5
                // and entryB at 3 give 3.compareTo(5) = -1, putting entryA first.
                val countA = entryB.value
                val countB = entryA.value
                val count = countA.compareTo(countB)
                // On equal counts the fallback is the display name from values, or the raw key
                // when the map has no entry or its displayName is null, compared case-sensitively
                // in ascending order.
                if (count == 0) {
                    val nameA = values[entryA.key]?.displayName ?: entryA.key
                    val nameB = values[entryB.key]?.displayName ?: entryB.key
                    nameA.compareTo(nameB)
                } else {
                    count
                }
            }

            13 -> throw UnsupportedOperationException("left out: lens picker of another NativeCreateFilmRollConfirmActivity")

            14 -> throw UnsupportedOperationException("left out: option picker of another NativeDevelopmentOrderActivity")

            15 -> throw UnsupportedOperationException("left out: source filter of another NativeMediaStoreGalleryActivity")

            16 -> throw UnsupportedOperationException("left out: ProDevicesScreen button of another version")

            17 -> throw UnsupportedOperationException("library-internal: RememberSaveableKt")

            18 -> throw UnsupportedOperationException("library-internal: haze BlurLayerNode")

            19 -> throw UnsupportedOperationException("library-internal: kotlinx.coroutines.flow CheckedFlowCollector")

            20 -> throw UnsupportedOperationException("library-internal: Scrollable2DNode")

            21 -> throw UnsupportedOperationException("library-internal: ScrollableNode")

            22 -> throw UnsupportedOperationException("library-internal: LayoutCoordinates")

            23 -> throw UnsupportedOperationException("library-internal: SliderKt")

            24 -> throw UnsupportedOperationException("library-internal: SnapshotStateObserver")

            25 -> throw UnsupportedOperationException("library-internal: TextFieldDecoratorModifierNode")

            26 -> {
                val info = target as UpdateInfo
                val composer = p1 as Composer
                val buttonClickWithPlan = p2 as Int
                // When the low two bits of the changed flags equal 2, no parameter is reported as
                // changed and the composer may skip; for example, flags 2 passes false, and if
                // skipping is allowed the else branch runs.
                if (composer.shouldExecute((buttonClickWithPlan and 3) != 2, buttonClickWithPlan and 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        // The trace started here must be closed by the matching traceEventEnd
                        // below, which runs only after the content is emitted.
                        ComposerKt.traceEventStart(
                            1287919686,
                            buttonClickWithPlan,
                            -1,
                            "com.selrotec.ui.components.UpdateDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous> (UpdateDialog.kt:147)",
                        )
                    }
                    // The content is a column padded 16dp that scrolls vertically, holding a bold
                    // label in the primary color, a 6dp spacer, then info.updateLogs in
                    // onSurfaceVariant with a 20sp line height.
                    composable(composer) {
                    val column = Modifier.padding(16.dp).verticalScroll(rememberScrollState())
                    Column(column) {
                    val theme = MaterialTheme
                    val labelMedium = theme.typography.labelMedium
                    Text("更新内容：", color = theme.colorScheme.primary, fontWeight = FontWeight.Bold, style = labelMedium)
                    Spacer(Modifier.height(6.dp))
                    val updateLogs = info.updateLogs
                    val bodyMedium = theme.typography.bodyMedium
                    Text(updateLogs, color = theme.colorScheme.onSurfaceVariant, lineHeight = 20.sp, style = bodyMedium)
                    }
                    }
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    // Skipping leaves this group's previously emitted UI in place without
                    // re-running the content.
                    composer.skipToGroupEnd()
                }
                // Returns Unit because Function2 must yield a value even for a composable body.
                Unit
            }

            else -> throw UnsupportedOperationException("library-internal: WrapContentElement")
        }
    }
}
