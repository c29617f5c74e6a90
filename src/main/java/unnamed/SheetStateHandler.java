/*
 * A one-argument lambda over a SheetValue that carries a bottom sheet's settings: whether the
 * expanded or hidden states are skipped, two threshold suppliers and the confirm-change callback.
 */
package unnamed;

import androidx.compose.material3.SheetState;
import androidx.compose.material3.SheetValue;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SheetStateHandler implements Function1 {

    public final boolean skipExpanded;
    public final Function0 firstThreshold;
    public final Function0 secondThreshold;
    public final Function1 confirmChange;
    public final boolean skipHidden;

    public SheetStateHandler(boolean skipExpanded, Function0 firstThreshold, Function0 secondThreshold, Function1 confirmChange, boolean skipHidden) {
        this.skipExpanded = skipExpanded;
        this.firstThreshold = firstThreshold;
        this.secondThreshold = secondThreshold;
        this.confirmChange = confirmChange;
        this.skipHidden = skipHidden;
    }

    public final Object invoke(Object p10) {
        // The argument is cast to SheetValue, so any other type fails with ClassCastException.
        SheetValue it = (SheetValue) p10;
        throw new UnsupportedOperationException("library-internal: SheetState.Companion.a");
    }
}
