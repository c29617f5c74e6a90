package unnamed

import android.os.Build

import androidx.compose.animation.SingleValueAnimationKt
import androidx.compose.animation.core.AnimationSpecKt
import androidx.compose.animation.core.SeekableTransitionState
import androidx.compose.foundation.contextmenu.ContextMenuColors
import androidx.compose.foundation.contextmenu.ContextMenuUiKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridDslKt
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.text.contextmenu.internal.AndroidTextContextMenuToolbarProvider_androidKt
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.material3.AndroidAlertDialog_androidKt
import androidx.compose.material3.ButtonKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidView_androidKt

import com.selrotec.NativeSelectFilmRollActivity
import com.selrotec.NativeSettingsActivity
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModel

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref

/**
 * One Function2 whose behaviour is chosen by variant. What first, second, third, p1 and p2 must be
 * depends on the branch, and a mismatch fails with ClassCastException at the cast.
 */
class LambdaDispatcher2(val first: Any?, val second: Any?, val third: Any?, val variant: Byte) : Function2<Any?, Any?, Any?> {

    /** Takes the state as the third argument and stores it as [second]. */
    constructor(first: Any?, third: Any?, second: MutableState<*>?, variant: Byte) : this(first, second, third, variant)

    /**
     * Always builds variant 7. It stores filmModel as first, the state as second and function2 as
     * third, the slots branch 7 reads.
     */
    constructor(function2: Function2<*, *, *>?, filmModel: FilmModel?, mutableState: MutableState<*>?) : this(filmModel, mutableState, function2, 7)

    /**
     * Any variant outside 0 to 13, negative bytes included, goes to the else branch.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when(variant.toInt()) {
        0 -> AndroidTextContextMenuToolbarProvider_androidKt.e(first as Modifier, second as MutableState<*>, third as Function2<*, *, *>, p1 as Composer, p2 as Int)
        1 -> {
            val htmlSanitizer = first as Function0<Unit>
            val dataResident = second as Function0<Unit>
            val bundleRelease = third as Function0<Unit>
            p1 as Composer
            val i1 = p2 as Int
            // p2 holds the changed flags. When the low two bits equal 2, the body is skipped and
            // skipToGroupEnd keeps the slot table in step.
            if (p1.shouldExecute(i1 and 3 != 2, i1 and 1)) {
                if (ComposerKt.isTraceInProgress()) {
                    // This must pair with the traceEventEnd below, and both run only while a trace
                    // is in progress.
                    ComposerKt.traceEventStart(-1024901350, i1, -1, "com.selrotec.util.BetaExpiredDialog.<anonymous> (BetaExpiryChecker.kt:196)")
                }

                CardKt.Card(PaddingKt.padding_3ABfNKs(SizeKt.`fillMaxWidth$default`(Modifier.Companion, 0.0f, 1, null), Dp.constructor_impl(16.0f)), MaterialTheme.INSTANCE.getShapes(p1, MaterialTheme.`$stable`).getLarge(), null, null, null, ComposableLambdaKt.rememberComposableLambda(-2138531864, true, ThreeActionsLambda(htmlSanitizer, dataResident, bundleRelease, 0), p1, 54), p1, 196614, 28)
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
            } else {
                p1.skipToGroupEnd()
            }
            Unit
        }
        2 -> {
            // The two ints go to IntStatesUpdateBlock together with both MutableIntStates,
            // launched on the main dispatcher context.
            Launcher.launch(first as LaunchScope, UiDispatchers.main.context, null, IntStatesUpdateBlock(p1 as Int, p2 as Int, second as MutableIntState, third as MutableIntState, null), 2)
            Unit
        }
        3 -> ContextMenuUiKt.a(first as Modifier, second as ContextMenuColors, third as Function1<*, *>, p1 as Composer, p2 as Int)
        4 -> {
            val htmlSanitizer = first as Function0<Unit>
            val dataResident = third as Function0<Unit>
            val bundleRelease = second as MutableState<*>
            p1 as Composer
            val i2 = p2 as Int
            if (p1.shouldExecute(i2 and 3 != 2, i2 and 1)) {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(-849566854, i2, -1, "com.selrotec.ui.filmroll.FilmRollIntroContent.<anonymous> (FilmRollIntroScreen.kt:382)")
                }

                AndroidAlertDialog_androidKt.AlertDialog_Oix01E0(htmlSanitizer, ComposableLambdaKt.rememberComposableLambda(1530561986, true, ActionStateLambda(dataResident, bundleRelease, 9), p1, 54), null, ComposableLambdaKt.rememberComposableLambda(-1495807292, true, ActionLambda(htmlSanitizer, 2), p1, 54), null, IntroDialogParts.title, IntroDialogParts.text, null, 0L, 0L, 0L, 0L, 0.0f, null, p1, 1772598, 0, 16276)
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
            } else {
                p1.skipToGroupEnd()
            }
            Unit
        }
        // Here p1 is the Density and p2 the Constraints, not a Composer and flags. Variant 6 is
        // the vertical counterpart.
        5 -> LazyStaggeredGridDslKt.d(first as PaddingValues, second as StaggeredGridCells, third as Arrangement.Horizontal, p1 as Density, p2 as Constraints)
        6 -> LazyStaggeredGridDslKt.e(first as PaddingValues, second as StaggeredGridCells, third as Arrangement.Vertical, p1 as Density, p2 as Constraints)
        7 -> {
            val onSelect = third as Function2<*, *, *>
            val camera = first as FilmModel
            val pageReference = second as MutableState<*>
            p1 as Composer
            val i6 = p2 as Int
            if (p1.shouldExecute(i6 and 3 != 2, i6 and 1)) {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(-1320886903, i6, -1, "com.selrotec.ui.filmroll.NativeCameraPickerScreen.<anonymous>.<anonymous>.<anonymous> (NativeCameraModelPickerView.kt:496)")
                }

                // The non-short-circuit or makes both changed calls run on every composition, so
                // the slot reads stay in the same order. pageReference is not part of the key.
                val changed = p1.changed(onSelect) or p1.changedInstance(camera)
                var charPool = p1.rememberedValue()
                // The click lambda is rebuilt only on first composition or when onSelect or camera
                // changes.
                if (changed || charPool == Composer.Companion.getEmpty()) {
                    charPool = FilmActionLambda(onSelect, camera, pageReference, 10)
                    p1.updateRememberedValue(charPool)
                }

                ButtonKt.TextButton(charPool as Function0<Unit>, null, false, null, null, null, null, null, null, PickerButtonContents.label, p1, 805306368, 510)
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
            } else {
                p1.skipToGroupEnd()
            }
            Unit
        }
        8 -> {
            // first selects the action. "detail" loads only with a non-null URL, "confirm" emits
            // an event, and any other value or null does nothing.
            val remoteImgUrl = second as String?
            val runOnMain = third as CameraModelViewModel
            val template = first as String?
            val messageTemplate = p1 as String?
            val slashPlaceholder = p2 as String?
            if (template == "detail") {
                if (remoteImgUrl != null) {
                    Launcher.launch(ScopeProvider.scopeOf(runOnMain), null, null, DetailLoadBlock(runOnMain, remoteImgUrl, messageTemplate, slashPlaceholder, null), 3)
                }
            } else if (template == "confirm") {
                CameraModelViewModel.confirmEvents.update(null, ConfirmEvent(messageTemplate, slashPlaceholder))
            }
            Unit
        }
        9 -> {
            Launcher.launch(first as LaunchScope, null, null, ViewModelTaskBlock(third as CameraModelViewModel, p1 as String, p2 as String?, second as MutableState<*>, null, 8), 3)
            Unit
        }
        10 -> {
            val runOnMain = first as CameraModelViewModel
            val cameraModel = third as CameraModelDto
            val cameraModels = second as MutableState<Any?>
            val newCameraModelName = p1 as String
            // The model is updated first, so the state then reads a list that already holds the
            // new name.
            runOnMain.updateCameraModel(cameraModel, newCameraModelName)
            cameraModels.setValue(runOnMain.models.current())
            Unit
        }
        11 -> {
            val activity = first as NativeSelectFilmRollActivity
            val key = second as String?
            val entry = third as FilmRollEntry
            val map = p1 as Map<*, *>
            // This replaces the entry under key with a copy carrying the new string and map. The
            // refresh after it sees the replacement.
            activity.entriesById.put(key, FilmRollEntry.copyDefault(entry, null, null, null, null, p2 as String?, null, map, 95))
            activity.refreshEntries()
            Unit
        }
        12 -> {
            val mutableState = first as MutableIntState
            val runnable = second as NativeSettingsActivity
            val floatState = third as MutableIntState
            p1 as Composer
            val i1 = p2 as Int
            if (p1.shouldExecute(i1 and 3 != 2, i1 and 1)) {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(-729087435, i1, -1, "com.selrotec.NativeSettingsActivity.buildHazeTopBarHost.<anonymous>.<anonymous> (NativeSettingsActivity.kt:341)")
                }

                // The backdrop is enabled only on API 31 (Android 12) and above.
                val max = Backdrop.rememberState(Build.VERSION.SDK_INT >= 31, p1)
                // The int is read as an ARGB color. A change animates over a 180 ms tween instead
                // of jumping.
                val isAppStarted: State<Color> = SingleValueAnimationKt.animateColorAsState_euL9pac(ColorKt.Color(mutableState.intValue), AnimationSpecKt.`tween$default`(180, 0, null, 6, null), "settingsTopBarHazeOverlay", null, p1, 432, 8)
                val iv = Modifier.Companion

                // Outer full-size Box node, emitted by hand
                val boxModifier = SizeKt.`fillMaxSize$default`(iv, 0.0f, 1, null)
                val policy: MeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getTopStart(), false)
                val hashCode = ComposablesKt.getCurrentCompositeKeyHashCode(p1, 0).hashCode()
                val localMap: CompositionLocalMap = p1.getCurrentCompositionLocalMap()
                val materialized = ComposedModifierKt.materializeModifier(p1, boxModifier)
                val node = ComposeUiNode.Companion
                val constructor = node.getConstructor()
                // There must be a valid applier before a node is emitted by hand.
                if (p1.getApplier() == null) {
                    ComposablesKt.invalidApplier()
                }
                // The node is created on first insertion and reused on later recompositions. It
                // must be closed by the endNode below.
                p1.startReusableNode()
                if (p1.getInserting()) {
                    p1.createNode(constructor)
                } else {
                    p1.useNode()
                }
                val updater = Updater.constructor_impl(p1)
                // The measure policy and composition locals are set before the materialized
                // modifier and key hash.
                NodeUpdates.setPolicyAndLocals(node, updater, policy, updater, localMap)
                Updater.set_impl(updater, materialized, SharedHelpers.applyKeyHash(node, updater, hashCode, updater))

                val scope: BoxScope = BoxScopeInstance.INSTANCE
                // The first child is the backdrop source and fills the box. Later children draw
                // over it.
                val interceptor = Backdrop.source(SizeKt.`fillMaxSize$default`(iv, 0.0f, 1, null), max)
                val projectIsolation = p1.changedInstance(runnable)
                var gravity = p1.rememberedValue()
                if (projectIsolation || gravity == Composer.Companion.getEmpty()) {
                    gravity = ActivityViewFactory(runnable, 13)
                    p1.updateRememberedValue(gravity)
                }

                AndroidView_androidKt.AndroidView(gravity as Function1<*, *>, interceptor, null, p1, 0, 4)
                // The height is a pixel count converted through LocalDensity. For example, 168 px
                // at density 2.0 gives 84 dp.
                val insecure = SizeKt.height_3ABfNKs(SizeKt.`fillMaxWidth$default`(scope.align(iv, Alignment.Companion.getTopCenter()), 0.0f, 1, null), Dp.box_impl(p1.consume(CompositionLocalsKt.getLocalDensity()).toDp_u2uoSUM_2(floatState.intValue)).unbox_impl())
                val colorChanged = p1.changed(isAppStarted)
                var previous_gradle_cache_disabled = p1.rememberedValue()
                // The effect lambda is rebuilt only when the animated color State instance
                // changes.
                if (colorChanged || previous_gradle_cache_disabled == Composer.Companion.getEmpty()) {
                    previous_gradle_cache_disabled = StateEffectLambda(isAppStarted, 9)
                    p1.updateRememberedValue(previous_gradle_cache_disabled)
                }

                BoxKt.Box(BackdropEffect.effect(insecure, max, previous_gradle_cache_disabled as Function1<*, *>), p1, 0)
                // The last child is aligned to the top center and drawn on top of the overlay.
                val registerSubscribers = SizeKt.`fillMaxWidth$default`(scope.align(iv, Alignment.Companion.getTopCenter()), 0.0f, 1, null)
                val projectDir = p1.changedInstance(runnable)
                var compile_sdk_version = p1.rememberedValue()
                if (projectDir || compile_sdk_version == Composer.Companion.getEmpty()) {
                    compile_sdk_version = ActivityViewFactory(runnable, 14)
                    p1.updateRememberedValue(compile_sdk_version)
                }

                AndroidView_androidKt.AndroidView(compile_sdk_version as Function1<*, *>, registerSubscribers, null, p1, 0, 4)
                // This closes the node opened by startReusableNode. Leaving it out would unbalance
                // the composer.
                p1.endNode()
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
            } else {
                p1.skipToGroupEnd()
            }
            Unit
        }
        13 -> {
            // p1 is the seek fraction, passed with the transition state and target.
            Launcher.launch(first as LaunchScope, null, null, SeekBlock(p1 as Float, second as SeekableTransitionState<*>, third as SeekTarget, null), 3)
            Unit
        }
        else -> TextFieldSelectionState.e(first as Ref.LongRef, second as TextFieldSelectionState, third as Ref.LongRef, p1 as PointerInputChange, p2 as Offset)
    }
}
