/*
 * Implements a two-argument function object whose behaviour is picked by a byte kind that is fixed
 * at construction. Each kind casts the captured first and second values, and the call arguments p1
 * and p2, to its own types. Kind 6 sets two states, and kinds 14 to 16 are plain callbacks. Kind 8
 * and the default branch are composable bodies that take p1 as the Composer and p2 as the
 * changed-flags integer, and they either emit content or skip their group. Pairing a kind with
 * captured values of the wrong types fails with ClassCastException only when the function is
 * called.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package unnamed

import android.os.SystemClock

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.font.FontFamily

import com.selrotec.NativeHomeActivity
import com.selrotec.data.model.CameraModelDto

import kotlin.jvm.internal.Ref

// Two-argument lambda whose body is chosen by [kind].
class ComposeDispatchLambda(
    val first: Any?,
    val second: Any?,
    val kind: Byte,
) : Function2<Any?, Any?, Any?> {
    /** Runs source composable [content] in the caller's composition. */
    @Suppress("UNCHECKED_CAST")
    private fun composable(composer: Composer, content: @Composable () -> Unit) = (content as (Composer, Int) -> Unit)(composer, 0)

    /**
     * Any kind without its own case falls to else, so every value above 20 and every negative kind
     * renders the themed content branch.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind.toInt()) {
        0 -> throw UnsupportedOperationException("library-internal: AnchoredDraggableKt")
        1 -> throw UnsupportedOperationException("library-internal: BasicTooltipKt")
        2 -> throw UnsupportedOperationException("library-internal: BoxWithConstraintsKt")
        3 -> throw UnsupportedOperationException("library-internal: CombinedContext")
        4 -> throw UnsupportedOperationException("library-internal: ComposerImpl")
        5 -> throw UnsupportedOperationException("library-internal: ComposerImplKt")
        6 -> {
            // Stores a float and an Offset that arrive together in two captured states; for
            // example, a call with (1.5f, Offset(3f, 4f)) sets floatValue to 1.5f and the offset
            // state to that Offset.
            val state = first as MutableFloatState
            val offsetState = second as MutableState<Offset>
            state.floatValue = p1 as Float
            offsetState.value = p2 as Offset
            Unit
        }
        7 -> throw UnsupportedOperationException("library-internal: DefaultTextContextMenuDropdownProvider_androidKt")
        8 -> {
            val onDismiss = first as () -> Unit
            val message = second as String
            val composer = p1 as Composer
            val changed = p2 as Int
            // In Compose's changed bits, (changed and 3) == 2 marks the inputs as unchanged, which
            // lets shouldExecute skip the body; with changed = 0 or 1 the first argument is true
            // and the body runs.
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                // Tracing starts only while a trace is being recorded, and it is paired with the
                // traceEventEnd call after the dialog.
                if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(337466837, changed, -1, "com.selrotec.ui.components.DeviceKickedDialog.<anonymous> (DeviceKickedDialog.kt:12)")
                // onDismiss is passed both as the dismiss request and into the confirm button
                // content, and the message is wrapped as the text content. The shared title slot
                // isn't in this tree, so the dialog has no title.
                composable(composer) { AlertDialog(
                    onDismiss,
                    { TextButton(onDismiss, content = ComposableLambdaDispatcher(15) as @Composable RowScope.() -> Unit) },
                    Modifier,
                    null,
                    null,
                    null,
                    { Text(message) },
                ) }
                if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd()
            } else {
                // A skipped body must still move the composer past its group, or the slot table
                // would fall out of step with the calling composable.
                composer.skipToGroupEnd()
            }
            Unit
        }
        // Kinds 9 and 10 are buttons of other versions of the roll intro screen and the nav graph,
        // whose click actions (DismissAction, DismissLambda) this tree doesn't hold.
        9 -> throw UnsupportedOperationException("left out: FilmRollIntroContent button of another version")
        10 -> throw UnsupportedOperationException("left out: SelrotecNavGraph button of another version")
        11 -> throw UnsupportedOperationException("library-internal: LazyGridDslKt")
        12 -> throw UnsupportedOperationException("library-internal: LazyGridDslKt")
        13 -> throw UnsupportedOperationException("library-internal: LazyLayoutKt")
        // Forwards the edited text and the captured model to the activity's view model; p2 is only
        // cast, so a second argument that is not an Int still throws.
        14 -> {
            val activity = first as NativeHomeActivity
            val model = second as CameraModelDto
            val text = p1 as String
            p2 as Int
            activity.viewModel.updateCameraModel(model, text)
            Unit
        }
        15 -> {
            val onAll = first as () -> Unit
            val onAddress = second as Function2<String, String, Any?>
            // A null or blank province calls the all-locations callback and ignores the district;
            // otherwise onAddress receives both values, with a null district passed as an empty
            // string, so ("12", null) calls onAddress("12", "").
            val provinceId = p1 as String?; val districtId = p2 as String?
            if (provinceId.isNullOrBlank()) onAll() else onAddress(provinceId, districtId ?: "")
            Unit
        }
        16 -> {
            val self = first as MediaStoreGalleryView
            val pickAlbum = second as Ref.ObjectRef<*>
            val item = p1 as GalleryAlbum
            // The flag chooses between adding the album's media to the current selection and
            // switching the grid to show that album.
            val fillUpToLimit = p2 as Boolean
            val id = item.albumId
            if (fillUpToLimit) {
                // Adds the album's media to the selection until the limit is reached.
                val next = LinkedHashSet(self.selectedIds)
                for (media in self.mediaForAlbum(id)) {
                    // The check comes before each add, so a selection that is already at or above
                    // the limit is applied unchanged.
                    if (next.size >= self.selectionLimit) break
                    next.add(media.id)
                }
                self.applySelection(next)
            } else {
                // Elapsed realtime is monotonic, so wall-clock changes can't distort the logged
                // duration.
                val startedAt = SystemClock.elapsedRealtime()
                self.selectedAlbumId = id
                self.mediaItems = self.mediaForAlbum(id)
                self.titleView.text = self.currentAlbumTitle()
                self.gridAdapter.setItems(self.mediaItems)
                // The grid returns to the top so the new album is shown from its first item.
                self.gridView.scrollToPosition(0)
                MediaStoreGalleryView.logPerf(
                    "switchAlbum id=$id count=${self.mediaItems.size} " +
                        "took=${SystemClock.elapsedRealtime() - startedAt}ms",
                )
                // The picker is read from the ref at call time, so it may be assigned after this
                // lambda is built, and it runs only after the grid shows the new album.
                val innerPick = pickAlbum.element as () -> Unit
                innerPick()
            }
            Unit
        }
        17 -> throw UnsupportedOperationException("library-internal: SelectionContainerKt")
        18 -> throw UnsupportedOperationException("library-internal: SerializableSaverKt")
        19 -> throw UnsupportedOperationException("library-internal: TextFieldSelectionManager_androidKt")
        20 -> throw UnsupportedOperationException("library-internal: TextFieldSelectionState_androidKt")
        else -> {
            // Provides bodyMedium with the captured font family as LocalTextStyle around content,
            // so any Text inside inherits that family unless it sets its own.
            val fontFamily = first as FontFamily
            val content = second as Function2<Composer, Int, Unit>
            val composer = p1 as Composer
            val changed = p2 as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(289110863, changed, -1, "com.selrotec.ui.theme.SelrotecTheme.<anonymous>.<anonymous> (Theme.kt:170)")
                composable(composer) { CompositionLocalProvider(
                    LocalTextStyle provides (
                        MaterialTheme.typography.bodyMedium.copy(
                            fontFamily = fontFamily,
                        )
                    ),
                    ComposeLambdaWrapper5(content as Function2<Any?, Any?, Any?>, 4) as @Composable () -> Unit,
                ) }
                if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd()
            } else {
                // Skipping jumps over the whole provider group, so content isn't recomposed from
                // this call.
                composer.skipToGroupEnd()
            }
            Unit
        }
    }
}
