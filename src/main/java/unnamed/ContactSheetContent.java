/*
 * Composable body for a column holding two toggle-button bars, called by Compose with the column
 * scope, the composer and a changed-flags int. The first bar's label comes from the orientation
 * flag and the grid size in settings. Its click action is a ContactSheetActions built from nearly
 * every field and remembered until one of its keyed inputs changes. The second bar uses fixed
 * content and a ModeRunnable remembered against scrollOffset alone. Both bars share the enabled
 * flag, and the constructor only stores references, so every state holder stays shared with the
 * code that created this object.
 */
package unnamed;

import android.content.Context;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import coil.ImageLoader;

import com.selrotec.data.local.entity.FilmRollEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public final class ContactSheetContent implements Function3 {
    public final ContactSheetCallbacks handler;
    public final kotlinx.coroutines.CoroutineScope listener;
    public final FilmRollEntity filmRoll;
    public final List photos;
    public final FilmRollViewModel pageState;
    public final boolean selectionMode;
    public final String title;
    public final float thumbHeight;
    public final float thumbWidth;
    public final boolean showDates;
    public final String rollName;
    public final boolean showLabels;
    /**
     * Keyed by its ordinal, so the actions are rebuilt only when a different constant is passed,
     * not when the same one is passed again.
     */
    public final Alignment2 orientation;
    public final Context context;
    public final boolean enabled;
    /**
     * Read during composition to choose the first bar's label, so a change to its value recomposes
     * this body; the same holder is also handed to the actions object.
     */
    public final MutableState useDefaultOrientation;
    /**
     * Supplies the grid width and height for the label, and is keyed with changed, which compares
     * by equality rather than by instance.
     */
    public final ContactSheetCatalogResolution settings;
    public final boolean showGrid;
    public final ImageLoader imageLoader;
    public final ContinuationCaller navigator;
    public final ContactSheetIndexStyle contentState;
    public final boolean forceLandscape;
    public final MutableState pendingAction;
    public final MutableState selection;
    public final MutableFloatState pageWidth;
    /**
     * The only key for the remembered ModeRunnable; selection, pageWidth and dragState are passed
     * to it too, but a new instance of any of them alone does not rebuild it.
     */
    public final MutableFloatState scrollOffset;
    public final MutableState sheetFlags;
    public final ContactSheetTypefaces viewModel;
    public final MutableState dragState;
    public final MutableIntState selectedIndex;

    public ContactSheetContent(ContactSheetCatalogResolution settings, kotlinx.coroutines.CoroutineScope listener, ContactSheetCallbacks handler, boolean forceLandscape, ContinuationCaller navigator, Context context, ImageLoader imageLoader, List photos, FilmRollEntity filmRoll, FilmRollViewModel pageState, ContactSheetIndexStyle contentState, ContactSheetTypefaces viewModel, boolean showGrid, String title, String rollName, boolean showLabels, boolean showDates, float thumbWidth, float thumbHeight, Alignment2 orientation, boolean selectionMode, boolean enabled, MutableFloatState scrollOffset, MutableState useDefaultOrientation, MutableState selection, MutableState pendingAction, MutableIntState selectedIndex, MutableState sheetFlags, MutableFloatState pageWidth, MutableState dragState) {
        this.settings = settings;
        this.listener = listener;
        this.handler = handler;
        this.forceLandscape = forceLandscape;
        this.navigator = navigator;
        this.context = context;
        this.imageLoader = imageLoader;
        this.photos = photos;
        this.filmRoll = filmRoll;
        this.pageState = pageState;
        this.contentState = contentState;
        this.viewModel = viewModel;
        this.showGrid = showGrid;
        this.title = title;
        this.rollName = rollName;
        this.showLabels = showLabels;
        this.showDates = showDates;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.orientation = orientation;
        this.selectionMode = selectionMode;
        this.enabled = enabled;
        this.scrollOffset = scrollOffset;
        this.useDefaultOrientation = useDefaultOrientation;
        this.selection = selection;
        this.pendingAction = pendingAction;
        this.selectedIndex = selectedIndex;
        this.sheetFlags = sheetFlags;
        this.pageWidth = pageWidth;
        this.dragState = dragState;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        ColumnScope columnScope = (ColumnScope) obj;
        Composer composer = (Composer) obj2;
        int intValue = ((Number) obj3).intValue();
        // Bits 1 and 16 of the changed flags decide skipping: with intValue 16, (16 & 17) is 16,
        // the first argument is false and the composer may skip to the group end; with 0 or 17 the
        // body runs.
        if (composer.shouldExecute((intValue & 17) != 16, intValue & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-523372641, intValue, -1, "com.selrotec.ui.filmroll.contactsheet.ContactSheetScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ContactSheetScreen.kt:1175)");
            }
            ContactSheetCatalogResolution contactSheetCatalogResolution = this.settings;
            Double gridWidth = contactSheetCatalogResolution.getGridWidth();
            Double gridHeight = contactSheetCatalogResolution.getGridHeight();
            boolean useDefault = ((Boolean) this.useDefaultOrientation.getValue()).booleanValue();
            // The default flag wins outright; otherwise force-landscape is chosen only when both
            // grid sizes are present and positive and width is at least height, else
            // force-portrait. Width 3.0 with height 2.0 gives landscape, while 2.0 with 3.0, a
            // zero size or a missing height gives portrait.
            String orientationLabel = useDefault ? "恢复默认" : (gridWidth == null || gridHeight == null) ? "强制竖图" : ((gridWidth.doubleValue() > 0.0d && gridHeight.doubleValue() > 0.0d) && gridWidth.doubleValue() >= gridHeight.doubleValue()) ? "强制横图" : "强制竖图";
            ComposableLambda labelLambda = ComposableLambdaKt.rememberComposableLambda(-627650673, true, new ContactSheetLabelContent(orientationLabel, (byte) 0), composer, 54);
            // Joined with | rather than || so every changed call runs on each pass and the
            // composer reads its slots in the same order every time; objects are compared by
            // identity with changedInstance, settings, strings and primitives by equality with
            // changed.
            boolean anyChanged = composer.changedInstance(this.listener) | composer.changedInstance(this.handler) | composer.changed(this.forceLandscape) | composer.changedInstance(this.navigator) | composer.changedInstance(this.context) | composer.changedInstance(this.imageLoader) | composer.changedInstance(this.photos) | composer.changedInstance(this.filmRoll) | composer.changedInstance(this.pageState) | composer.changed(this.settings) | composer.changedInstance(this.contentState) | composer.changedInstance(this.viewModel) | composer.changed(this.showGrid) | composer.changed(this.title) | composer.changed(this.rollName) | composer.changed(this.showLabels) | composer.changed(this.showDates) | composer.changed(this.thumbWidth) | composer.changed(this.thumbHeight) | composer.changed(this.orientation.ordinal()) | composer.changed(this.selectionMode);
            Object rememberedActions = composer.rememberedValue();
            // Rebuilt when any key changed or on first composition, when the slot still holds the
            // empty marker; otherwise the stored instance is reused, so the click handler keeps
            // its identity across recompositions.
            if (anyChanged || rememberedActions == Composer.Companion_2.getEmpty()) {
                rememberedActions = new ContactSheetActions(this.listener, this.selection, this.handler, this.forceLandscape, this.navigator, this.context, this.pendingAction, this.useDefaultOrientation, this.selectedIndex, this.imageLoader, this.photos, this.filmRoll, this.pageState, this.settings, this.contentState, this.viewModel, this.showGrid, this.title, this.rollName, this.showLabels, this.showDates, this.thumbWidth, this.thumbHeight, this.orientation, this.selectionMode, this.sheetFlags);
                composer.updateRememberedValue(rememberedActions);
            }
            // Renders the first bar with the chosen label; the remembered actions object is passed
            // as its Function0 click action.
            ToggleButtonBar.render(labelLambda, (Function0) rememberedActions, null, this.enabled, ComposableSingletons3.lambdaToolbar, composer, 24582);
            ComposableLambda contentLambda = ComposableSingletons3.lambdaContent;
            boolean changed = composer.changed(this.scrollOffset);
            Object rememberedMode = composer.rememberedValue();
            // Same remember pattern as above, but keyed on scrollOffset only.
            if (changed || rememberedMode == Composer.Companion_2.getEmpty()) {
                rememberedMode = new ModeRunnable(this.selection, this.scrollOffset, this.pageWidth, this.dragState);
                composer.updateRememberedValue(rememberedMode);
            }
            ToggleButtonBar.render(contentLambda, (Function0) rememberedMode, null, this.enabled, ComposableSingletons3.lambdaOverlay, composer, 24582);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        // Function3 must return a value, so Unit is returned; the result of this body is the UI it
        // emitted.
        return Unit.INSTANCE;
    }
}
