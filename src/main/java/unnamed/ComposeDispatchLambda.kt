package unnamed

import android.content.Context
import android.os.SystemClock

import androidx.compose.foundation.BasicTooltipKt
import androidx.compose.foundation.gestures.AnchoredDragScope
import androidx.compose.foundation.gestures.AnchoredDraggableKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsKt
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridDslKt
import androidx.compose.foundation.lazy.layout.LazyLayoutItemContentFactory
import androidx.compose.foundation.lazy.layout.LazyLayoutKt
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasurePolicy
import androidx.compose.foundation.text.contextmenu.builder.TextContextMenuBuilderScope
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuSession
import androidx.compose.foundation.text.contextmenu.internal.DefaultTextContextMenuDropdownProvider_androidKt
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuDataProvider
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState_androidKt
import androidx.compose.foundation.text.selection.SelectionContainerKt
import androidx.compose.foundation.text.selection.SelectionManager
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.foundation.text.selection.TextFieldSelectionManager_androidKt
import androidx.compose.material3.AndroidAlertDialog_androidKt
import androidx.compose.material3.ButtonKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.ComposerImplKt
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.CompositionLocalKt
import androidx.compose.runtime.MovableContent
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.RememberManager
import androidx.compose.runtime.SlotWriter
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.runtime.saveable.serialization.SerializableSaverKt
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density

import com.selrotec.NativeHomeActivity
import com.selrotec.data.model.CameraModelDto

import kotlin.coroutines.CombinedContext
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

// Two-argument lambda whose body is chosen by [kind].
class ComposeDispatchLambda(
    val first: Any?,
    val second: Any?,
    val kind: Byte,
) : Function2<Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind.toInt()) {
        0 -> AnchoredDraggableKt.f(first as AnchoredDragScope, second as Ref.FloatRef, p1 as Float, p2 as Float)
        1 -> BasicTooltipKt.g(first as String, second as Function2<Composer, Int, Unit>, p1 as Composer, p2 as Int)
        2 -> BoxWithConstraintsKt.c(first as MeasurePolicy, second as Function3<BoxWithConstraintsScope, Composer, Int, Unit>, p1 as SubcomposeMeasureScope, p2 as Constraints)
        3 -> CombinedContext.a(first as Array<CoroutineContext>, second as Ref.IntRef, p1 as Unit, p2 as CoroutineContext.Element)
        4 -> ComposerImpl.c(first as MovableContent<Any?>, second, p1 as Composer, p2 as Int)
        5 -> ComposerImplKt.b(first as RememberManager, second as SlotWriter, p1 as Int, p2)
        6 -> {
            val state = first as MutableFloatState
            val offsetState = second as MutableState<Offset>
            // The float state is written before the offset state, so anything reading both after
            // this call sees both updated.
            state.floatValue = p1 as Float
            OffsetStateUtils.setOffset(offsetState, (p2 as Offset).packedValue)
            Unit
        }
        7 -> DefaultTextContextMenuDropdownProvider_androidKt.f(first as TextContextMenuDataProvider, second as TextContextMenuSession, p1 as Composer, p2 as Int)
        8 -> {
            val onDismiss = first as () -> Unit
            val message = second as String
            val composer = p1 as Composer
            val changed = p2 as Int
            // If the low two bits of changed are 2 and the composer allows it, the body is
            // skipped. skipToGroupEnd then keeps the slot table in step with the previous
            // composition.
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                // traceEventStart and traceEventEnd are guarded by the same check, so a started
                // trace event is always closed.
                if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(337466837, changed, -1, "com.selrotec.ui.components.DeviceKickedDialog.<anonymous> (DeviceKickedDialog.kt:12)")
                // onDismiss is passed both as the dismiss request and into the confirm button
                // content. The title comes from a shared slot, and the message is wrapped as the
                // text content.
                AndroidAlertDialog_androidKt.AlertDialog_Oix01E0(
                    onDismiss,
                    ComposableLambdaKt.rememberComposableLambda(399464589, true, ButtonContentLambda(onDismiss, 1), composer, 54),
                    null,
                    null,
                    null,
                    DeviceKickedDialogSlots.title,
                    ComposableLambdaKt.rememberComposableLambda(936686120, true, ContactSheetLabelContent(message, 1), composer, 54),
                    null,
                    0L, 0L, 0L, 0L, 0f, null, composer, 0x1B0030, 0, 16284,
                )
                if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        9 -> {
            val onDismiss = first as () -> Unit
            val showDismissPrompt = second as MutableState<Any?>
            val composer = p1 as Composer
            val changed = p2 as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(1530561986, changed, -1, "com.selrotec.ui.filmroll.FilmRollIntroContent.<anonymous>.<anonymous> (FilmRollIntroScreen.kt:387)")
                // The click action is rebuilt when onDismiss changes or when nothing is remembered
                // yet. Otherwise the same instance is reused, so TextButton receives a stable
                // lambda.
                val rebindChanged = composer.changed(onDismiss)
                var action = composer.rememberedValue()
                if (rebindChanged || action == Composer.Empty) {
                    action = DismissAction(onDismiss, showDismissPrompt, 0)
                    composer.updateRememberedValue(action)
                }
                ButtonKt.TextButton(
                    action as () -> Unit, null, false, null, null, null, null, null, null,
                    AllRollsButtonClickAction.buttonContent,
                    composer, 0x30000000, 0x1FE,
                )
                if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        10 -> {
            val dialogScheduled = first as MutableState<Any?>
            val isUploaded = second as MutableState<Any?>
            val composer = p1 as Composer
            val changed = p2 as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(-1284633647, changed, -1, "com.selrotec.ui.navigation.SelrotecNavGraph.<anonymous>.<anonymous>.<anonymous> (SelrotecNavGraph.kt:579)")
                // The action is built only on first composition at this position. Later
                // recompositions reuse it whatever first and second hold.
                var action = composer.rememberedValue()
                if (action == Composer.Empty) {
                    action = DismissLambda(dialogScheduled, isUploaded, 2)
                    composer.updateRememberedValue(action)
                }
                ButtonKt.TextButton(
                    action as () -> Unit, null, false, null, null, null, null, null, null,
                    ComposableConstants.buttonContent,
                    composer, 0x30000006, 0x1FE,
                )
                if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        11 -> LazyGridDslKt.f(first as GridCells, second as Arrangement.Horizontal, p1 as Density, p2 as Constraints)
        12 -> LazyGridDslKt.e(first as GridCells, second as Arrangement.Vertical, p1 as Density, p2 as Constraints)
        13 -> LazyLayoutKt.f(first as LazyLayoutItemContentFactory, second as LazyLayoutMeasurePolicy, p1 as SubcomposeMeasureScope, p2 as Constraints)
        14 -> {
            val activity = first as NativeHomeActivity
            val model = second as CameraModelDto
            val text = p1 as String
            // The cast still requires p2 to be an Int, although its value is ignored.
            p2 as Int
            activity.viewModel.updateCameraModel(model, text)
            Unit
        }
        15 -> {
            val onAll = first as () -> Unit
            val onAddress = second as Function2<String, String, Any?>
            // A null or blank provinceId selects onAll. A null districtId is passed as an empty
            // string.
            val provinceId = p1 as String?; val districtId = p2 as String?
            if (provinceId.isNullOrBlank()) onAll() else onAddress(provinceId, districtId ?: "")
            Unit
        }
        16 -> {
            val self = first as MediaStoreGalleryView
            val pickAlbum = second as Ref.ObjectRef<*>
            val item = p1 as GalleryAlbum
            val fillUpToLimit = p2 as Boolean
            val id = item.albumId
            if (fillUpToLimit) {
                // Adds the album's media to the selection until the limit is reached.
                val next = LinkedHashSet(self.selectedIds)
                for (media in self.mediaForAlbum(id)) {
                    if (next.size >= self.selectionLimit) break
                    next.add(media.id)
                }
                self.applySelection(next)
            } else {
                // The logged time covers the state updates and the adapter refill, not the pick
                // callback.
                val startedAt = SystemClock.elapsedRealtime()
                self.selectedAlbumId = id
                self.mediaItems = self.mediaForAlbum(id)
                self.titleView.text = self.currentAlbumName()
                self.gridAdapter.setItems(self.mediaItems)
                self.gridView.i0(0)
                MediaStoreGalleryView.logPerf(
                    "switchAlbum id=$id count=${self.mediaItems.size} " +
                        "took=${SystemClock.elapsedRealtime() - startedAt}ms",
                )
                // The ref is read at call time, so a function assigned after this lambda was built
                // is the one invoked.
                val innerPick = pickAlbum.element as () -> Unit
                innerPick()
            }
            Unit
        }
        17 -> SelectionContainerKt.g(first as Function2<Composer, Int, Unit>, second as SelectionManager, p1 as Composer, p2 as Int)
        18 -> SerializableSaverKt.b(first as ValueSerializer, second as SavedStateConfig, p1 as SaverScope, p2)
        19 -> {
            val manager = first as TextFieldSelectionManager
            val coroutineScope = second as LaunchScope
            val scope = p1 as TextContextMenuBuilderScope
            TextFieldSelectionManager_androidKt.l(manager, coroutineScope, p2 as Context, scope)
        }
        20 -> {
            val state = first as TextFieldSelectionState
            val coroutineScope = second as LaunchScope
            val scope = p1 as TextContextMenuBuilderScope
            TextFieldSelectionState_androidKt.b(state, coroutineScope, p2 as Context, scope)
        }
        else -> {
            // Content sees LocalTextStyle as the theme's bodyMedium with fontFamily applied.
            val fontFamily = first as FontFamily
            val content = second as Function2<Composer, Int, Unit>
            val composer = p1 as Composer
            val changed = p2 as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(289110863, changed, -1, "com.selrotec.ui.theme.SelrotecTheme.<anonymous>.<anonymous> (Theme.kt:170)")
                CompositionLocalKt.CompositionLocalProvider(
                    TextKt.getLocalTextStyle().provides(
                        TextStyle.`copy-p1EtxEg$default`(
                            MaterialTheme.INSTANCE.getTypography(composer, MaterialTheme.`$stable`).getBodyMedium(),
                            0L, 0L, null, null, null, fontFamily, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777183, null,
                        ),
                    ),
                    ComposableLambdaKt.rememberComposableLambda(302768143, true, ComposeLambdaWrapper5(content, 4), composer, 54),
                    composer, ProvidedValue.`$stable` or 0x30,
                )
                if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
    }
}
