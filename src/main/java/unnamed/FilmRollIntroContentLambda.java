/*
 * Captures every input of the film roll intro hero screen and renders that screen when Compose
 * calls it with an AnimatedVisibilityScope, a Composer and a changed-flags Integer. The
 * constructor fixes all captured values. The three State fields are read on each call, so every
 * recomposition passes their current values on. A clear-cover callback built over `offsetState` is
 * remembered in the composition, so the same instance is reused across recompositions. All
 * remaining arguments go unchanged to `heroScreen`.
 */
package unnamed;

import androidx.compose.animation.AnimatedVisibilityScope;
import androidx.compose.foundation.pager.PagerState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.Color;

import com.selrotec.data.model.FilmModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class FilmRollIntroContentLambda implements Function3 {
    public final String title;
    public final String subtitle;
    public final String date;
    public final String location;
    public final FilmModel film;
    public final List photos;
    public final PagerState pagerState;
    public final int pageIndex;
    public final Integer selectedIndex;
    public final List cameras;
    public final boolean showIntro;
    public final boolean showTitle;
    public final boolean showStats;
    public final boolean showActions;
    public final Function0 onBack;
    public final Function1 onSelect;
    public final Function0 onDismiss;
    /**
     * Read as a List on each invocation and passed to the hero screen as its color list.
     */
    public final State colorState;
    /**
     * Holds a Color that is unboxed to its packed long value before the call.
     */
    public final MutableState accentColor;
    public final MutableState tintColor;
    /**
     * Never read directly here; it reaches the hero screen only through the remembered clear-cover
     * callback.
     */
    public final MutableState offsetState;

    public FilmRollIntroContentLambda(
            String title,
            String subtitle,
            String date,
            String location,
            FilmModel film,
            List photos,
            PagerState pagerState,
            int pageIndex,
            Integer selectedIndex,
            List cameras,
            boolean showIntro,
            boolean showTitle,
            boolean showStats,
            boolean showActions,
            Function0 onBack,
            Function1 onSelect,
            Function0 onDismiss,
            State colorState,
            MutableState accentColor,
            MutableState tintColor,
            MutableState offsetState
    ) {
        this.title = title;
        this.subtitle = subtitle;
        this.date = date;
        this.location = location;
        this.film = film;
        this.photos = photos;
        this.pagerState = pagerState;
        this.pageIndex = pageIndex;
        this.selectedIndex = selectedIndex;
        this.cameras = cameras;
        this.showIntro = showIntro;
        this.showTitle = showTitle;
        this.showStats = showStats;
        this.showActions = showActions;
        this.onBack = onBack;
        this.onSelect = onSelect;
        this.onDismiss = onDismiss;
        this.colorState = colorState;
        this.accentColor = accentColor;
        this.tintColor = tintColor;
        this.offsetState = offsetState;
    }

    @Override
    public final Object invoke(Object animatedVisibilityScope, Object composer, Object changed) {
        AnimatedVisibilityScope animatedVisibilityScope2 = (AnimatedVisibilityScope)animatedVisibilityScope;
        Composer composer2 = (Composer) composer;
        int changedFlags = (Integer) changed;
        // Fails with NullPointerException if the scope argument is null; otherwise the scope is
        // not used.
        animatedVisibilityScope2.getClass();
        // Trace start and end are each guarded by the same check, so an event is opened only when
        // tracing is active and is closed at the end of the call.
        if (ComposerKt.isTraceInProgress())
            ComposerKt.traceEventStart(-200916789, changedFlags, -1, "com.selrotec.ui.filmroll.FilmRollIntroContent.<anonymous>.<anonymous> (FilmRollIntroScreen.kt:491)");

        List colors = (List) colorState.getValue();
        long accentColorValue = ((Color) accentColor.getValue()).unbox_impl();
        List tints = (List) tintColor.getValue();
        // The first composition finds the Empty sentinel, creates the callback and stores it.
        // Later recompositions get the stored instance back, so the hero screen sees a stable
        // callback rather than a new one each time.
        Object onClearCover = composer2.rememberedValue();
        if (onClearCover == Composer.Companion_2.getEmpty())        {
            onClearCover = new ClearCoverLambda(offsetState, (byte)11);
            composer2.updateRememberedValue(onClearCover);
        }
        Function0 clearCoverLambda = (Function0) onClearCover;
        // The first changed-flags word carries the film model's stability value shifted left 12
        // bits; the second word is a fixed constant.
        int changedFlags2 = FilmModel.$stable << 12;
        // The remembered clear-cover callback sits between `onBack` and `onSelect`; the rest of
        // the arguments keep the order of the captured fields.
        FilmRollIntroHeroScreenKt.heroScreen(title, subtitle, date, location, film, photos, pagerState, pageIndex, selectedIndex, cameras, colors, accentColorValue, tints, showIntro, showTitle, showStats, showActions, onBack, (Function0) clearCoverLambda, onSelect, onDismiss, composer2, changedFlags2, 100663296, 0);
        if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
        return Unit.INSTANCE;
    }
}
