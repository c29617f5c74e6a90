package unnamed

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.FrameLayout

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.CanvasKt
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuSession
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuDataProvider
import androidx.compose.foundation.text.selection.OffsetProvider
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.foundation.text.TextLinkScope
import androidx.compose.foundation.text.contextmenu.internal.DefaultTextContextMenuDropdownProvider_androidKt
import androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProviderKt
import androidx.compose.foundation.text.selection.AndroidSelectionHandles_androidKt
import androidx.compose.foundation.text.CoreTextFieldKt
import androidx.compose.material3.ExposedDropdownMenu_androidKt
import androidx.compose.material3.SegmentedButtonKt
import androidx.compose.material3.TimePickerDialogKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.retain.RetainedValuesStoreRegistry
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.DialogProperties

import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.NativeLabListActivity
import com.selrotec.data.model.LocationInfo

// Composable lambda bodies selected by kind; each case works on the values captured at construction.
@Suppress("UNCHECKED_CAST")
class ComposeLambdaSwitch(
    @JvmField val kind: Byte,
    @JvmField val intParam: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
) : Function2<Any?, Any?, Any?> {

    /**
     * Stores the layout in first, the activity in second and the height state in third, which is
     * the order case 12 casts them back in.
     */
    constructor(layout: FrameLayout, intParam: Int, activity: NativeLabListActivity, heightState: MutableIntState) :
        this(12.toByte(), intParam, layout, activity, heightState)

    /**
     * Builds a kind 10 instance: activity in first, alpha state in second, height state in third.
     */
    constructor(
        activity: NativeFilmRollDetailActivity,
        alphaState: MutableFloatState,
        intParam: Int,
        heightState: MutableIntState,
    ) : this(10.toByte(), intParam, activity, alphaState, heightState)

    /**
     * Argument order differs from storage order: the first parameter is kept in third and the
     * second in first, so callers must pass them in this order.
     */
    constructor(third: Function2<*, *, *>, first: Function2<*, *, *>, second: Any?, intParam: Int, kind: Byte) :
        this(kind, intParam, first, second, third)

    /**
     * Builds a kind 11 instance with the content view in first and the top bar view in second.
     */
    constructor(intParam: Int, contentView: View, topBarView: View, heightState: MutableIntState) :
        this(11.toByte(), intParam, contentView, topBarView, heightState)

    /**
     * Every case casts the captured slots to fixed types, so a slot holding any other type throws
     * ClassCastException here. Any kind outside 0 to 18, including negative bytes, runs the dialog
     * case.
     */
    override fun invoke(composerValue: Any?, flagsValue: Any?): Any? = when (kind.toInt()) {
        0 -> {
            val provider = first as OffsetProvider
            val alignment = second as Alignment
            val content = third as Function2<Composer, Int, Unit>
            val composer = composerValue as Composer
            val changed = flagsValue as Int
            AndroidSelectionHandles_androidKt.c(provider, alignment, content, intParam, composer, changed)
        }
        1 -> {
            val local = first as ProvidableCompositionLocal<*>
            val provider = second as Function5<*, *, *, *, *, *>
            val content = third as Function2<Composer, Int, Unit>
            val composer = composerValue as Composer
            val changed = flagsValue as Int
            BasicTextContextMenuProviderKt.f(local, provider, content, intParam, composer, changed)
        }
        2 -> {
            val firstAction = first as () -> Unit
            val secondAction = second as () -> Unit
            val thirdAction = third as () -> Unit
            val composer = composerValue as Composer
            // Ignores flagsValue and uses the captured intParam as the changed flags, with the low
            // bit set, as in cases 8, 9, 13, 14 and the dialog case.
            ActionCallbacksContent.render(
                firstAction,
                secondAction,
                thirdAction,
                composer,
                updateChangedFlags(intParam or 1),
            )
            Unit
        }
        3 -> {
            val modifier = first as Modifier
            val description = second as String
            val onDraw = third as Function1<Any?, Unit>
            val composer = composerValue as Composer
            val changed = flagsValue as Int
            CanvasKt.a(modifier, description, onDraw, intParam, composer, changed)
        }
        4 -> {
            val impl = first as ComposableLambdaImpl
            val composer = composerValue as Composer
            val changed = flagsValue as Int
            ComposableLambdaImpl.l(impl, second, third, intParam, composer, changed)
        }
        5 -> {
            val modifier = first as Modifier
            val manager = second as TextFieldSelectionManager
            val content = third as Function2<Composer, Int, Unit>
            val composer = composerValue as Composer
            val changed = flagsValue as Int
            CoreTextFieldKt.o(modifier, manager, content, intParam, composer, changed)
        }
        6 -> {
            val session = first as TextContextMenuSession
            val provider = second as TextContextMenuDataProvider
            val onDismiss = third as () -> Unit
            val composer = composerValue as Composer
            val changed = flagsValue as Int
            DefaultTextContextMenuDropdownProvider_androidKt.d(session, provider, onDismiss, intParam, composer, changed)
        }
        7 -> {
            val view = first as View
            val density = second as Density
            val onUpdate = third as () -> Unit
            val composer = composerValue as Composer
            val changed = flagsValue as Int
            ExposedDropdownMenu_androidKt.a(view, density, onUpdate, intParam, composer, changed)
        }
        8 -> {
            val items = first as List<*>
            val label = second as String
            val modifier = third as Modifier
            val composer = composerValue as Composer
            LabeledListContent.render(items, label, modifier, composer, updateChangedFlags(intParam or 1))
            Unit
        }
        9 -> {
            val state = first as EntryState
            val config = second as EntryConfig
            val onChange = third as Function1<Any?, Unit>
            val composer = composerValue as Composer
            EntryContent.render(state, config, onChange, composer, updateChangedFlags(intParam or 1))
            Unit
        }
        10 -> {
            val activity = first as NativeFilmRollDetailActivity
            val alphaState = second as MutableFloatState
            val heightState = third as MutableIntState
            val composer = composerValue as Composer
            val changed = flagsValue as Int
            NativeFilmRollDetailActivity.stableFlags
            // The body is skipped only when shouldExecute returns false, which can happen only
            // when the low two bits of changed equal 2. A skipped group keeps its earlier output
            // through skipToGroupEnd.
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                // Start and end tracing are each checked separately, so tracing that begins
                // partway through can give an end without a start.
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1934939499,
                        changed,
                        -1,
                        "com.selrotec.NativeFilmRollDetailActivity.buildHazeTopBarHost.<anonymous>.<anonymous> (NativeFilmRollDetailActivity.kt:1306)",
                    )
                }
                // Blur sourcing is requested only on API 31 and above. Older devices pass false to
                // the same call.
                val blurState = BlurModifiers.rememberBlurSourceState(Build.VERSION.SDK_INT >= 31, composer)
                val companion = Modifier
                val boxModifier = companion.fillMaxSize()
                val policy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                val keyHash = composer.compositeKeyHashCode.hashCode()
                val localMap = composer.currentCompositionLocalMap
                val materialized = composer.materializeModifier(boxModifier)
                val nodeCompanion = ComposeUiNode
                val constructor = nodeCompanion.Constructor
                // A missing applier is reported before any node is created or reused.
                if (composer.applier == null) {
                    invalidApplier()
                }
                // startReusableNode must be paired with endNode at the end of this case. Any step
                // added between them becomes a child of this Box node.
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                // Policy and locals are applied before the modifier and key hash, following the
                // order of the Box layout setup.
                BoxNodeUpdater.setPolicyAndLocals(nodeCompanion, composer, policy, composer, localMap)
                Updater<ComposeUiNode>(composer).set(
                    materialized,
                    CompositeKeyUpdater.setCompositeKeyHash(nodeCompanion, composer, keyHash, composer),
                )
                val scope: BoxScope = BoxScopeInstance
                val contentModifier = BlurModifiers.blurSource(companion.fillMaxSize(), blurState)
                val contentChanged = composer.changedInstance(activity)
                // Remembered slots are read by position. Reordering, adding or removing these
                // rememberedValue reads shifts which stored value each one returns.
                var contentFactory = composer.rememberedValue()
                // A new factory is built when the activity instance changes or nothing has been
                // stored yet. Otherwise the stored factory is reused across recompositions.
                if (contentChanged || contentFactory == Composer.Empty) {
                    contentFactory = FilmRollDetailViewFactory(activity, 0.toByte())
                    composer.updateRememberedValue(contentFactory)
                }
                AndroidView(contentFactory as (Context) -> View, contentModifier, null, composer, 0, 4)
                // Overlay height and alpha are read from the states during composition, so
                // changing either state recomposes this block. For example, 168 px at density 2.0
                // gives 84dp.
                val overlayModifier = with(scope) { companion.align(Alignment.TopCenter) }
                    .fillMaxWidth()
                    .height(composer.consume(LocalDensity).toDp(heightState.intValue))
                    .alpha(alphaState.floatValue)
                // The overlay block is rebuilt only when intParam differs from the value seen on
                // the previous composition.
                val colorChanged = composer.changed(intParam)
                var overlayBlock = composer.rememberedValue()
                if (colorChanged || overlayBlock == Composer.Empty) {
                    overlayBlock = OverlayColorBlock(intParam, 4.toByte())
                    composer.updateRememberedValue(overlayBlock)
                }
                // The overlay is drawn after the content view and before the top bar, so it sits
                // above the content and below the bar.
                Box(BlurEffects.blurEffect(overlayModifier, blurState, overlayBlock as Function1<Any?, Unit>), composer, 0)
                val topBarModifier = companion.fillMaxWidth()
                val topBarChanged = composer.changedInstance(activity)
                var topBarFactory = composer.rememberedValue()
                if (topBarChanged || topBarFactory == Composer.Empty) {
                    topBarFactory = FilmRollDetailViewFactory(activity, 1.toByte())
                    composer.updateRememberedValue(topBarFactory)
                }
                // The top bar has only fillMaxWidth and no align, so it takes the Box's TopStart
                // alignment.
                AndroidView(topBarFactory as (Context) -> View, topBarModifier, null, composer, 48, 4)
                composer.endNode()
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        11 -> {
            val contentView = first as View
            val topBarView = second as View
            val heightState = third as MutableIntState
            val composer = composerValue as Composer
            val changed = flagsValue as Int
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1770091332,
                        changed,
                        -1,
                        "com.selrotec.ui.components.createHazeTopBarHost.<anonymous>.<anonymous> (NativeHazeTopBarHost.kt:97)",
                    )
                }
                val blurState = BlurModifiers.rememberBlurSourceState(Build.VERSION.SDK_INT >= 31, composer)
                // Fades between colours over 180 ms whenever intParam changes. It returns a State,
                // so readers see every intermediate frame.
                val overlayColor: State<Color> = animateColorAsState(
                    Color(intParam),
                    tween(180),
                    "inlineNavBarHazeOverlay",
                    null,
                    composer,
                    432,
                    8,
                )
                val companion = Modifier
                val boxModifier = companion.fillMaxSize()
                val policy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                val keyHash = composer.compositeKeyHashCode.hashCode()
                val localMap = composer.currentCompositionLocalMap
                val materialized = composer.materializeModifier(boxModifier)
                val nodeCompanion = ComposeUiNode
                val constructor = nodeCompanion.Constructor
                if (composer.applier == null) {
                    invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                BoxNodeUpdater.setPolicyAndLocals(nodeCompanion, composer, policy, composer, localMap)
                Updater<ComposeUiNode>(composer).set(
                    materialized,
                    CompositeKeyUpdater.setCompositeKeyHash(nodeCompanion, composer, keyHash, composer),
                )
                val scope: BoxScope = BoxScopeInstance
                val contentModifier = BlurModifiers.blurSource(companion.fillMaxSize(), blurState)
                val contentChanged = composer.changedInstance(contentView)
                var contentFactory = composer.rememberedValue()
                if (contentChanged || contentFactory == Composer.Empty) {
                    contentFactory = HostViewFactory(contentView, 2.toByte())
                    composer.updateRememberedValue(contentFactory)
                }
                AndroidView(contentFactory as (Context) -> View, contentModifier, null, composer, 0, 4)
                val topModifier = with(scope) { companion.align(Alignment.TopCenter) }.fillMaxWidth()
                val density = composer.consume(LocalDensity)
                // The height state is treated as pixels and added after the 24dp band is converted
                // to pixels. At density 3.0 with a height of 150 px: 72 + 150 = 222 px, which is
                // 74dp.
                val topOffset = heightState.intValue.toFloat()
                // Overlay covers the top bar height plus a fixed 24dp band
                val overlayModifier = topModifier.height(density.toDp(density.toPx(Dp(24.0f)) + topOffset))
                // Compares the State object rather than its current colour. The stored block
                // therefore survives animation frames and reads the colour through the State.
                val colorChanged = composer.changed(overlayColor)
                var overlayBlock = composer.rememberedValue()
                if (colorChanged || overlayBlock == Composer.Empty) {
                    overlayBlock = AnimatedColorBlock(overlayColor, 5.toByte())
                    composer.updateRememberedValue(overlayBlock)
                }
                Box(BlurEffects.blurEffect(overlayModifier, blurState, overlayBlock as Function1<Any?, Unit>), composer, 0)
                // Unlike kinds 10 and 12, the top bar here is aligned TopCenter explicitly.
                val topBarModifier = with(scope) { companion.align(Alignment.TopCenter) }.fillMaxWidth()
                val topBarChanged = composer.changedInstance(topBarView)
                var topBarFactory = composer.rememberedValue()
                if (topBarChanged || topBarFactory == Composer.Empty) {
                    topBarFactory = HostViewFactory(topBarView, 3.toByte())
                    composer.updateRememberedValue(topBarFactory)
                }
                AndroidView(topBarFactory as (Context) -> View, topBarModifier, null, composer, 0, 4)
                composer.endNode()
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        12 -> {
            val layout = first as FrameLayout
            val activity = second as NativeLabListActivity
            val heightState = third as MutableIntState
            val composer = composerValue as Composer
            val changed = flagsValue as Int
            NativeLabListActivity.stableFlags
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1098997322,
                        changed,
                        -1,
                        "com.selrotec.NativeLabListActivity.buildHazeTopBarHost.<anonymous>.<anonymous> (NativeLabListActivity.kt:402)",
                    )
                }
                val blurState = BlurModifiers.rememberBlurSourceState(Build.VERSION.SDK_INT >= 31, composer)
                val companion = Modifier
                val boxModifier = companion.fillMaxSize()
                val policy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                val keyHash = composer.compositeKeyHashCode.hashCode()
                val localMap = composer.currentCompositionLocalMap
                val materialized = composer.materializeModifier(boxModifier)
                val nodeCompanion = ComposeUiNode
                val constructor = nodeCompanion.Constructor
                if (composer.applier == null) {
                    invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                BoxNodeUpdater.setPolicyAndLocals(nodeCompanion, composer, policy, composer, localMap)
                Updater<ComposeUiNode>(composer).set(
                    materialized,
                    CompositeKeyUpdater.setCompositeKeyHash(nodeCompanion, composer, keyHash, composer),
                )
                val scope: BoxScope = BoxScopeInstance
                val contentModifier = BlurModifiers.blurSource(companion.fillMaxSize(), blurState)
                val contentChanged = composer.changedInstance(layout)
                var contentFactory = composer.rememberedValue()
                if (contentChanged || contentFactory == Composer.Empty) {
                    // Argument order for FrameLayoutFactory is byte first, then the layout, which
                    // is the reverse of the other factories here.
                    contentFactory = FrameLayoutFactory(11.toByte(), layout)
                    composer.updateRememberedValue(contentFactory)
                }
                AndroidView(contentFactory as (Context) -> View, contentModifier, null, composer, 0, 4)
                // Same height rule as case 10, but with no alpha, so the overlay is always fully
                // opaque in layout terms.
                val overlayModifier = with(scope) { companion.align(Alignment.TopCenter) }
                    .fillMaxWidth()
                    .height(composer.consume(LocalDensity).toDp(heightState.intValue))
                val colorChanged = composer.changed(intParam)
                var overlayBlock = composer.rememberedValue()
                // Uses kind 5 rather than the 4 in case 10, so the two cases build different
                // OverlayColorBlock variants from the same colour.
                if (colorChanged || overlayBlock == Composer.Empty) {
                    overlayBlock = OverlayColorBlock(intParam, 5.toByte())
                    composer.updateRememberedValue(overlayBlock)
                }
                Box(BlurEffects.blurEffect(overlayModifier, blurState, overlayBlock as Function1<Any?, Unit>), composer, 0)
                val topBarModifier = companion.fillMaxWidth()
                val topBarChanged = composer.changedInstance(activity)
                var topBarFactory = composer.rememberedValue()
                if (topBarChanged || topBarFactory == Composer.Empty) {
                    topBarFactory = LabListViewFactory(activity, 4.toByte())
                    composer.updateRememberedValue(topBarFactory)
                }
                AndroidView(topBarFactory as (Context) -> View, topBarModifier, null, composer, 48, 4)
                composer.endNode()
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        13 -> {
            val info = first as LocationInfo
            val onDismiss = second as () -> Unit
            val onSelect = third as Function1<Any?, Unit>
            val composer = composerValue as Composer
            LocationInfoContent.render(info, onDismiss, onSelect, composer, updateChangedFlags(intParam or 1))
            Unit
        }
        14 -> {
            val entry = first as SaveableEntry
            val holder = second as SaveableStateHolder
            val content = third as Function2<Composer, Int, Unit>
            val composer = composerValue as Composer
            SaveableEntryContent.render(entry, holder, content, composer, updateChangedFlags(intParam or 1))
            Unit
        }
        15 -> {
            val registry = first as RetainedValuesStoreRegistry
            val content = third as Function2<Composer, Int, Unit>
            val composer = composerValue as Composer
            val changed = flagsValue as Int
            // The second slot is passed on without a cast, so any value, including null, reaches
            // the callee unchanged.
            RetainedValuesStoreRegistry.b(registry, second, content, intParam, composer, changed)
        }
        16 -> {
            // Slot order differs from argument order: third is the content and first is the icon.
            // Swapping the slots in the constructor swaps them on screen.
            val content = third as Function2<Composer, Int, Unit>
            val icon = first as Function2<Composer, Int, Unit>
            val padding = second as PaddingValues
            val composer = composerValue as Composer
            val changed = flagsValue as Int
            SegmentedButtonKt.i(content, icon, padding, intParam, composer, changed)
        }
        17 -> {
            val scope = first as TextLinkScope
            val keys = second as Array<Any?>
            val block = third as Function1<Any?, Unit>
            val composer = composerValue as Composer
            val changed = flagsValue as Int
            TextLinkScope.h(scope, keys, block, intParam, composer, changed)
        }
        18 -> {
            // The confirm button is read from third and the dismiss button from first, which
            // matches the swapped storage of the Function2 constructor.
            val confirmButton = third as Function2<Composer, Int, Unit>
            val dismissButton = first as Function2<Composer, Int, Unit>
            val content = second as Function3<Any?, Composer, Int, Unit>
            val composer = composerValue as Composer
            val changed = flagsValue as Int
            TimePickerDialogKt.c(confirmButton, dismissButton, content, intParam, composer, changed)
        }
        else -> {
            val onDismissRequest = first as () -> Unit
            val properties = second as DialogProperties
            val content = third as Function2<Composer, Int, Unit>
            val composer = composerValue as Composer
            DialogContent.render(onDismissRequest, properties, content, composer, updateChangedFlags(intParam or 1))
            Unit
        }
    }
}
