/*
 * Builds a right-aligned row of action buttons in a Compose screen: a Row node holding two icon
 * buttons and a Box that holds a third button and a toggle bar. The toggle bar is expanded or
 * collapsed by pageState. The constructor only stores the values and state holders, and invoke
 * reads them when the Composer calls it with its changed bitmask. One derived flag, blockEnabled,
 * built from four state holders, enables all three buttons and goes into each remembered action.
 * Action objects are cached in the composer's remembered slots and rebuilt only when their keyed
 * inputs change.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;

import coil.ImageLoader;

import com.selrotec.data.local.entity.FilmRollEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/* compiled from: ContactSheetScreen.kt */
public final class ContactSheetRowContent implements Function3 {
    /**
     * Every field is final and set once by the constructor; the MutableState, MutableIntState and
     * MutableFloatState holders are shared by reference with the action and content objects
     * created in invoke, so writes made there are seen by the next recomposition.
     */
    public final CatalogTemplate $frameCallbacks;
    public final FilmRollViewModel $frameSelection;
    public final List $frames;
    public final RenderQuality $gridConfig;
    public final Context $context;
    public final Function0 $onAction;
    public final FilmRollEntity $filmRoll;
    public final PhotoSource $sheetConfig;
    public final boolean $showActions;
    public final boolean $isSelectionMode;
    public final boolean $isLoading;
    public final long $contentColor;
    public final MutableIntState $indexState;
    public final boolean $isSelected;
    public final boolean $isEnabled;
    public final long $containerColor;
    public final String $title;
    public final String $subtitle;
    public final float $itemSpacing;
    public final float $cornerRadius;
    public final boolean $isCompact;
    public final RenderPipeline $layoutMode;
    public final ContactSheetCallbacks $pageMode;
    public final CoroutineScope2 $layoutState;
    public final boolean $isHighlighted;
    public final ImageLoader $imageLoader;
    public final MutableState $bitmapState;
    public final MutableState $loadState;
    public final MutableState $isBusyState;
    public final LoginMutex $keyboardHandler;
    public final MutableState $isVisibleState;
    public final MutableFloatState $scrollOffset;
    public final MutableState $focusState;
    public final MutableState $pageState;
    public final MutableFloatState $zoomState;

    /**
     * Only stores its arguments; nothing is checked for null here, so a null state holder fails
     * later, when invoke reads it.
     */
    public ContactSheetRowContent(CoroutineScope2 layoutState, Context context, boolean showActions, Function0 onAction,
            ImageLoader imageLoader, List frames, FilmRollEntity filmRoll, FilmRollViewModel frameSelection,
            CatalogTemplate frameCallbacks, RenderQuality gridConfig, PhotoSource sheetConfig, boolean isSelectionMode,
            String title, String subtitle, boolean isLoading, boolean isEnabled, float itemSpacing, boolean isCompact,
            float cornerRadius, RenderPipeline layoutMode, MutableState bitmapState, MutableState loadState,
            MutableState isBusyState, MutableState isVisibleState, long contentColor, long containerColor,
            MutableState pageState, ContactSheetCallbacks pageMode, boolean isHighlighted, LoginMutex keyboardHandler,
            boolean isSelected, MutableFloatState scrollOffset, MutableState focusState, MutableIntState indexState,
            MutableFloatState zoomState) {
        this.$layoutState = layoutState;
        this.$context = context;
        this.$showActions = showActions;
        this.$onAction = onAction;
        this.$imageLoader = imageLoader;
        this.$frames = frames;
        this.$filmRoll = filmRoll;
        this.$frameSelection = frameSelection;
        this.$frameCallbacks = frameCallbacks;
        this.$gridConfig = gridConfig;
        this.$sheetConfig = sheetConfig;
        this.$isSelectionMode = isSelectionMode;
        this.$title = title;
        this.$subtitle = subtitle;
        this.$isLoading = isLoading;
        this.$isEnabled = isEnabled;
        this.$itemSpacing = itemSpacing;
        this.$isCompact = isCompact;
        this.$cornerRadius = cornerRadius;
        this.$layoutMode = layoutMode;
        this.$bitmapState = bitmapState;
        this.$loadState = loadState;
        this.$isBusyState = isBusyState;
        this.$isVisibleState = isVisibleState;
        this.$contentColor = contentColor;
        this.$containerColor = containerColor;
        this.$pageState = pageState;
        this.$pageMode = pageMode;
        this.$isHighlighted = isHighlighted;
        this.$keyboardHandler = keyboardHandler;
        this.$isSelected = isSelected;
        this.$scrollOffset = scrollOffset;
        this.$focusState = focusState;
        this.$indexState = indexState;
        this.$zoomState = zoomState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Composer composer = (Composer) obj2;
        int changed = ((Number) obj3).intValue();
        // Bit 0 of changed forces execution, and the value 16 in the masked bits means the inputs
        // are unchanged; for changed = 16 the first argument is false and the body may be skipped,
        // while changed = 17 or 0 gives true and the row is rebuilt.
        if (composer.shouldExecute((changed & 17) != 16, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                // Trace start and end are both guarded by the same check, so a section is closed
                // only if one was opened.
                ComposerKt.traceEventStart(557715685, changed, -1, "com.selrotec.ui.filmroll.contactsheet.ContactSheetScreen.<anonymous>.<anonymous> (ContactSheetScreen.kt:1041)");
            }

            Arrangement.Horizontal horizontal = Arrangement.INSTANCE.getEnd();
            Alignment.Companion companion2 = Alignment.Companion_2;
            Modifier.Companion companion3 = Modifier.Companion_2;
            // Children are packed toward the end of the row and centred vertically.
            MeasurePolicy measurePolicy = RowKt.rowMeasurePolicy(horizontal, companion2.getCenterVertically(), composer, 54);
            int hashCode = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0));
            CompositionLocalMap mapCurrent = composer.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(composer, companion3);
            ComposeUiNode.Companion companion = ComposeUiNode.Companion_2;
            Function0<ComposeUiNode> constructor = companion.getConstructor();
            // Creating nodes needs an applier, so a missing one is reported before any node work
            // starts.
            if (composer.getApplier() == null) {
                ComposablesKt.invalidApplier();
            }
            composer.startReusableNode();
            // A new layout node is created only while the composer is inserting, as on first
            // composition; otherwise the existing node at this position is reused.
            if (composer.getInserting()) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            // The measure policy, composition locals, modifier and composite key hash are written
            // onto the node so it measures and restores state like any Row.
            Composer composerM = Updater.constructor_impl(composer);
            ComposeNodeHelper.setMeasurePolicyAndLocals(companion, composerM, measurePolicy, composerM, mapCurrent);
            Updater.set_impl(composerM, materialized, UpdaterHelper.updateCompositeKeyHash(companion, composerM, hashCode, composerM));
            RowScopeInstance rowScopeInstance = RowScopeInstance.INSTANCE;
            // All four states are read so that each one is observed by the composition
            boolean hasBitmap = (Bitmap) this.$bitmapState.getValue() != null;
            boolean isIdle = (LoadState) this.$loadState.getValue() == LoadState.Idle;
            // For example, a bitmap that is present, a load state of Idle, and both flags false
            // give true; if either flag is true, the bitmap is null or the load is not Idle, every
            // button below is disabled.
            boolean blockEnabled = hasBitmap && isIdle && !(Boolean) this.$isBusyState.getValue() && !(Boolean) this.$isVisibleState.getValue();
            // The save action is keyed on blockEnabled, layoutState and context only; the bitmap
            // and load state holders are passed as the holders themselves, so they are not keys.
            boolean desc = composer.changed(blockEnabled) | composer.changedInstance(this.$layoutState) | composer.changedInstance(this.$context);
            Object blockAction = composer.rememberedValue();
            // The empty sentinel marks a slot with no stored value yet, so the action is built on
            // first composition even when no key changed.
            if (desc || blockAction == Composer.Companion_2.getEmpty()) {
                blockAction = new LaunchBitmapSaveAction(blockEnabled, this.$layoutState, this.$bitmapState, this.$context, this.$loadState);
                composer.updateRememberedValue(blockAction);
            }

            // The byte tag given to ActionIconRenderer picks which icon is drawn; the same enabled
            // flag and colours go to all three renderers.
            IconButtonKt.IconButton((Function0) blockAction, null, blockEnabled, null, null, null, (Function2) ComposableLambdaKt.rememberComposableLambda(1670998631, true, new ActionIconRenderer(blockEnabled, this.$contentColor, this.$containerColor, (byte) 0), composer, 54), composer, 1572864, 58);

            // Every input that CellActionLambda captures is a key except loadState; layoutMode is
            // compared by its ordinal rather than by instance.
            boolean desc2 = composer.changed(blockEnabled) | composer.changed(this.$showActions) | composer.changed(this.$onAction) | composer.changedInstance(this.$layoutState) | composer.changedInstance(this.$imageLoader) | composer.changedInstance(this.$context) | composer.changedInstance(this.$frames) | composer.changedInstance(this.$filmRoll) | composer.changedInstance(this.$frameSelection) | composer.changed(this.$frameCallbacks) | composer.changedInstance(this.$gridConfig) | composer.changedInstance(this.$sheetConfig) | composer.changed(this.$isSelectionMode) | composer.changed(this.$title) | composer.changed(this.$subtitle) | composer.changed(this.$isLoading) | composer.changed(this.$isEnabled) | composer.changed(this.$itemSpacing) | composer.changed(this.$isCompact) | composer.changed(this.$cornerRadius) | composer.changed(this.$layoutMode.ordinal());
            Object buf = composer.rememberedValue();
            if (desc2 || buf == Composer.Companion_2.getEmpty()) {
                buf = new CellActionLambda(blockEnabled, this.$showActions, this.$onAction, this.$layoutState, this.$imageLoader, this.$context, this.$title, this.$subtitle, this.$frames, this.$loadState, this.$filmRoll, this.$frameSelection, this.$frameCallbacks, this.$gridConfig, this.$sheetConfig, this.$isSelectionMode, this.$isLoading, this.$isEnabled, this.$itemSpacing, this.$isCompact, this.$cornerRadius, this.$layoutMode);
                composer.updateRememberedValue(buf);
            }

            IconButtonKt.IconButton((Function0) buf, null, blockEnabled, null, null, null, (Function2) ComposableLambdaKt.rememberComposableLambda(-1659602274, true, new ActionIconRenderer(blockEnabled, this.$contentColor, this.$containerColor, (byte) 1), composer, 54), composer, 1572864, 58);
            // Uses a box measure policy with top-start alignment that does not pass minimum
            // constraints to children.
            MeasurePolicy boxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(companion2.getTopStart(), false);
            int boxHashCode = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0));
            CompositionLocalMap boxLocalMap = composer.getCurrentCompositionLocalMap();
            Modifier boxModifier = ComposedModifierKt.materializeModifier(composer, companion3);
            Function0<ComposeUiNode> boxConstructor = companion.getConstructor();
            if (composer.getApplier() == null) {
                ComposablesKt.invalidApplier();
            }
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(boxConstructor);
            } else {
                composer.useNode();
            }

            Composer boxComposer = Updater.constructor_impl(composer);
            ComposeNodeHelper.setMeasurePolicyAndLocals(companion, boxComposer, boxMeasurePolicy, boxComposer, boxLocalMap);
            Updater.set_impl(boxComposer, boxModifier, UpdaterHelper.updateCompositeKeyHash(companion, boxComposer, boxHashCode, boxComposer));
            BoxScopeInstance boxScopeInstance = BoxScopeInstance.INSTANCE;
            // This slot has no keys, so the action is created once and reused by every later
            // recomposition; it captures pageState with tag 3.
            Object openAction = composer.rememberedValue();
            if (openAction == Composer.Companion_2.getEmpty()) {
                openAction = new ClearCoverLambda(this.$pageState, (byte) 3);
                composer.updateRememberedValue(openAction);
            }

            IconButtonKt.IconButton((Function0) openAction, null, blockEnabled, null, null, null, (Function2) ComposableLambdaKt.rememberComposableLambda(-1024698131, true, new ActionIconRenderer(blockEnabled, this.$contentColor, this.$containerColor, (byte) 2), composer, 54), composer, 1572870, 58);
            // Reading pageState here subscribes this content to it, so toggling the page state
            // recomposes the row and updates the toggle bar.
            boolean expanded = (Boolean) this.$pageState.getValue();
            Object dismissAction = composer.rememberedValue();
            // The dismiss action is also created once and works on the same pageState holder, with
            // tag 4.
            if (dismissAction == Composer.Companion_2.getEmpty()) {
                dismissAction = new ClearCoverLambda(this.$pageState, (byte) 4);
                composer.updateRememberedValue(dismissAction);
            }

            // ToggleButtonBar receives its expanded flag, the dismiss action and a remembered
            // content lambda that gets most captured values, blockEnabled and all nine state
            // holders.
            ToggleButtonBar.show(expanded, (Function0) dismissAction, null, ComposableLambdaKt.rememberComposableLambda(-523372641, true, new ContactSheetContent(this.$frameCallbacks, this.$layoutState, this.$pageMode, this.$isHighlighted, this.$keyboardHandler, this.$context, this.$imageLoader, this.$frames, this.$filmRoll, this.$frameSelection, this.$gridConfig, this.$sheetConfig, this.$isSelectionMode, this.$title, this.$subtitle, this.$isLoading, this.$isEnabled, this.$itemSpacing, this.$cornerRadius, this.$layoutMode, this.$isSelected, blockEnabled, this.$scrollOffset, this.$focusState, this.$pageState, this.$isVisibleState, this.$indexState, this.$bitmapState, this.$zoomState, this.$isBusyState), composer, 54), composer, 3120);
            // The first endNode closes the Box and the second closes the Row, matching the reverse
            // order in which they were opened.
            composer.endNode();
            composer.endNode();

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // When execution is not needed, the previously emitted nodes for this group are kept
            // unchanged.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
