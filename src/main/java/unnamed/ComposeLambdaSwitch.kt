/*
 * Implements a two-argument function whose behaviour is picked by the kind byte, so one class can
 * act as many different composable lambdas, with the three Any? slots and intParam holding what
 * each case captured. invoke takes a Composer as its first argument and, for case 11, an Int of
 * changed flags as its second, then casts the slots to the types that case needs. Only case 2,
 * case 11 and the else branch compose anything; every other listed kind throws
 * UnsupportedOperationException. Case 11 stacks a content view, a blurred overlay band sized from
 * a shared height state, and a top bar view.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package unnamed

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.FrameLayout

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DontMemoize
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.DialogProperties
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState

import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.NativeLabListActivity

// Composable lambda bodies selected by kind; each case works on the values captured at construction.
@Suppress("UNCHECKED_CAST")
class ComposeLambdaSwitch(
    @JvmField val kind: Byte,
    @JvmField val intParam: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
) : Function2<Any?, Any?, Any?> {
    /** Runs source composable [content] in the caller's composition. */
    @Suppress("UNCHECKED_CAST")
    private fun composable(composer: Composer, content: @Composable () -> Unit) = (content as (Composer, Int) -> Unit)(composer, 0)

    /**
     * Builds kind 12 with the layout in first, the activity in second and the height state in
     * third; invoke throws for kind 12, so a lambda built this way fails when called.
     */
    constructor(layout: FrameLayout, intParam: Int, activity: NativeLabListActivity, heightState: MutableIntState) :
        this(12.toByte(), intParam, layout, activity, heightState)

    /**
     * Builds kind 10 with the activity, alpha state and height state in the three slots; invoke
     * throws for kind 10 as well.
     */
    constructor(
        activity: NativeFilmRollDetailActivity,
        alphaState: MutableFloatState,
        intParam: Int,
        heightState: MutableIntState,
    ) : this(10.toByte(), intParam, activity, alphaState, heightState)

    /**
     * Takes the three values in a different order from the primary constructor and moves them into
     * first, second and third, with the caller choosing kind.
     */
    constructor(third: Function2<*, *, *>, first: Function2<*, *, *>, second: Any?, intParam: Int, kind: Byte) :
        this(kind, intParam, first, second, third)

    /**
     * Builds kind 11; compactBg goes into intParam and is later read as an ARGB color, for example
     * 0x80000000 gives half-transparent black.
     */
    constructor(compactBg: Int, contentView: View, animView: View, overlayHeightPx: MutableIntState) :
        this(11.toByte(), compactBg, contentView, animView, overlayHeightPx)

    /**
     * Any kind above 18, or any negative kind, falls through to the dialog branch at the end.
     */
    override fun invoke(composerValue: Any?, flagsValue: Any?): Any? = when (kind.toInt()) {
        0 -> throw UnsupportedOperationException("library-internal: AndroidSelectionHandles_androidKt")
        1 -> throw UnsupportedOperationException("library-internal: BasicTextContextMenuProviderKt")
        2 -> {
            val firstAction = first as () -> Unit
            val secondAction = second as () -> Unit
            val thirdAction = third as () -> Unit
            val composer = composerValue as Composer
            // Ignores flagsValue: the beta-expired dialog is composed again with its three
            // callbacks.
            composable(composer) { ActionButtonsRow(
                firstAction,
                secondAction,
                thirdAction,
            ) }
            Unit
        }
        3 -> throw UnsupportedOperationException("library-internal: CanvasKt")
        4 -> throw UnsupportedOperationException("library-internal: ComposableLambdaImpl")
        5 -> throw UnsupportedOperationException("library-internal: CoreTextFieldKt")
        6 -> throw UnsupportedOperationException("library-internal: DefaultTextContextMenuDropdownProvider_androidKt")
        7 -> throw UnsupportedOperationException("library-internal: ExposedDropdownMenu_androidKt")
        8 -> throw UnsupportedOperationException("left out: LabeledListContent, a composable this tree doesn't hold")
        9 -> throw UnsupportedOperationException("left out: EntryContent, a composable this tree doesn't hold")
        10 -> throw UnsupportedOperationException("left out: NativeFilmRollDetailActivity haze top bar of another version")
        11 -> {
            val contentView = first as View
            val topBarView = second as View
            val heightState = third as MutableIntState
            val composer = composerValue as Composer
            val changed = flagsValue as Int
            // When shouldExecute returns false, the group is skipped through skipToGroupEnd and
            // nothing below runs.
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1770091332,
                        changed,
                        -1,
                        "com.selrotec.ui.components.createHazeTopBarHost.<anonymous>.<anonymous> (NativeHazeTopBarHost.kt:97)",
                    )
                }
                composable(composer) {
                // The flag passed in is true only on API level 31 and above.
                val blurState = rememberHazeState(Build.VERSION.SDK_INT >= 31)
                // Each new intParam color is animated over 180 ms instead of being applied at
                // once.
                val overlayColor: State<Color> = animateColorAsState(
                    Color(intParam),
                    tween(180),
                    "inlineNavBarHazeOverlay",
                )
                val companion = Modifier
                val boxModifier = companion.fillMaxSize()
                Box(boxModifier, Alignment.TopStart) {
                val scope: BoxScope = this
                val contentModifier = companion.fillMaxSize().hazeSource(blurState)
                // Remembered slots are read in order, so this lookup, the overlay lookup and the
                // top bar lookup must keep this order, or each would get another's stored value.
                val contentChanged = composer.changedInstance(contentView)
                var contentFactory = composer.rememberedValue()
                // The factory is rebuilt only when a different contentView instance arrives or on
                // the first composition, so AndroidView keeps the same factory across
                // recompositions.
                if (contentChanged || contentFactory == Composer.Empty) {
                    contentFactory = @DontMemoize { _: Context -> contentView }
                    composer.updateRememberedValue(contentFactory)
                }
                // The content view is drawn first and marked as the haze source, so the overlay
                // band added later can blur it.
                AndroidView(contentFactory as (Context) -> View, contentModifier)
                val topModifier = with(scope) { companion.align(Alignment.TopCenter) }.fillMaxWidth()
                val density = LocalDensity.current
                val topOffset = heightState.intValue.toFloat()
                // Overlay covers the top bar height plus a fixed 24dp band
                val overlayModifier = topModifier.height(with(density) { (Dp(24.0f).toPx() + topOffset).toDp() })
                val colorChanged = composer.changed(overlayColor)
                var overlayBlock = composer.rememberedValue()
                if (colorChanged || overlayBlock == Composer.Empty) {
                    // The style object is rebuilt only when the overlayColor state object changes.
                    overlayBlock = HazeOverlayStyle(overlayColor, 5)
                    composer.updateRememberedValue(overlayBlock)
                }
                // The remembered style is run as the configuration block of hazeEffect, with the
                // effect scope as its receiver.
                Box(overlayModifier.hazeEffect(blurState) { (overlayBlock as Function1<Any?, Unit>)(this) })
                // The top bar is the last child of the Box, so it is drawn above the blurred band
                // and has the same top-center alignment.
                val topBarModifier = with(scope) { companion.align(Alignment.TopCenter) }.fillMaxWidth()
                val topBarChanged = composer.changedInstance(topBarView)
                var topBarFactory = composer.rememberedValue()
                if (topBarChanged || topBarFactory == Composer.Empty) {
                    topBarFactory = @DontMemoize { _: Context -> topBarView }
                    composer.updateRememberedValue(topBarFactory)
                }
                AndroidView(topBarFactory as (Context) -> View, topBarModifier)
                }
                }
                // Closes the trace section only when tracing is running, matching the check made
                // before traceEventStart.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        12 -> throw UnsupportedOperationException("left out: NativeLabListActivity haze top bar of another version")
        13 -> throw UnsupportedOperationException("left out: LocationInfoContent, a composable this tree doesn't hold")
        14 -> throw UnsupportedOperationException("library-internal: navigation-compose LocalOwnersProvider")
        15 -> throw UnsupportedOperationException("library-internal: RetainedValuesStoreRegistry")
        16 -> throw UnsupportedOperationException("library-internal: SegmentedButtonKt")
        17 -> throw UnsupportedOperationException("library-internal: TextLinkScope")
        18 -> throw UnsupportedOperationException("library-internal: TimePickerDialogKt")
        else -> {
            // The dialog branch passes the captured dismiss callback, the properties and the
            // content lambda to SafeDialog, and it ignores flagsValue.
            val onDismissRequest = first as () -> Unit
            val properties = second as DialogProperties
            val content = third as Function2<Composer, Int, Unit>
            val composer = composerValue as Composer
            composable(composer) { AppUtils.SafeDialog(onDismissRequest, properties, content as @Composable () -> Unit) }
            Unit
        }
    }
}
