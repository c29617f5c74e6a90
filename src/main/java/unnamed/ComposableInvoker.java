/*
 * Compose restart lambda that calls LensModelPickerScreensKt.LensModelPickerScreen again with the
 * arguments captured at construction. It holds every screen argument plus two packed changed-flag
 * words. On each invoke the composer arrives as the first argument, both flag words are refreshed
 * through RecomposeScopeImplKt.updateChangedFlags, and the screen call is repeated, returning
 * Unit. The second invoke argument is never read.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

public final class ComposableInvoker implements Function2 {
    public final List lenses;
    public final boolean applyWindowInsets;
    public final String subtitle;
    public final Function0 onRefresh;
    public final Function0 onAddLensClick;
    public final Function2 listContent;
    public final Function0 onBack;
    public final boolean showHeader;
    public final boolean isLoading;
    public final Function4 trailingContent;
    public final String activeLensName;
    /**
     * The two packed changed-flag words are passed back to LensModelPickerScreen in its two
     * trailing int parameters after being refreshed in invoke.
     */
    public final int changed;
    public final int changed1;

    public ComposableInvoker(List lenses, boolean applyWindowInsets, String subtitle, Function0 onRefresh, Function0 onAddLensClick, Function2 listContent, Function0 onBack, boolean showHeader, boolean isLoading, Function4 trailingContent, String activeLensName, int changed, int changed1) {
        this.lenses = lenses;
        this.applyWindowInsets = applyWindowInsets;
        this.subtitle = subtitle;
        this.onRefresh = onRefresh;
        this.onAddLensClick = onAddLensClick;
        this.listContent = listContent;
        this.onBack = onBack;
        this.showHeader = showHeader;
        this.isLoading = isLoading;
        this.trailingContent = trailingContent;
        this.activeLensName = activeLensName;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        // Only the first flag word gets bit 0 ORed in before refreshing; the second word is
        // refreshed as it was captured.
        int updatedChanged = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        int updatedChanged1 = RecomposeScopeImplKt.updateChangedFlags(this.changed1);
        LensModelPickerScreensKt.LensModelPickerScreen(this.lenses, this.applyWindowInsets, this.subtitle, this.onRefresh, this.onAddLensClick, this.listContent, this.onBack, this.showHeader, this.isLoading, this.trailingContent, this.activeLensName, composer, updatedChanged, updatedChanged1);
        return Unit.INSTANCE;
    }
}
