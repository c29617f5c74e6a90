/*
 * Holds the inputs for measuring pager pages: scope, constraints, item provider, offsets,
 * alignment, orientation, page count and helper. When invoked with a page index, it unboxes the
 * index and throws UnsupportedOperationException for every `kind`. Kind 0 and all other kinds
 * throw with different messages. `invoke` reads none of the stored fields except `kind`.
 */
package unnamed;

import androidx.compose.foundation.gestures.Orientation;
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasureScope;
import androidx.compose.foundation.pager.PagerLazyLayoutItemProvider;
import androidx.compose.foundation.pager.PagerMeasureKt;
import androidx.compose.ui.Alignment;

import kotlin.jvm.functions.Function1;

public final class PagerMeasureFunction implements Function1 {

    /**
     * Only chooses which exception message `invoke` throws.
     */
    public final byte kind;
    public final LazyLayoutMeasureScope scope;
    public final PagerLazyLayoutItemProvider itemProvider;
    public final long constraints;
    public final long contentOffset;
    public final int pageCount;
    public final PagerMeasureHelper measureHelper;
    public final Orientation orientation;
    public final Alignment.Horizontal horizontalAlignment;
    public final Alignment.Vertical verticalAlignment;
    public final boolean reverseLayout;

    /**
     * Parameter order differs from field order: `constraints` comes before `itemProvider`, and
     * `kind` comes last.
     */
    public PagerMeasureFunction(
            LazyLayoutMeasureScope scope,
            long constraints,
            PagerLazyLayoutItemProvider itemProvider,
            long contentOffset,
            Orientation orientation,
            Alignment.Horizontal horizontalAlignment,
            Alignment.Vertical verticalAlignment,
            boolean reverseLayout,
            int pageCount,
            PagerMeasureHelper measureHelper,
            byte kind
    ) {
        this.kind = kind;
        this.scope = scope;
        this.constraints = constraints;
        this.itemProvider = itemProvider;
        this.contentOffset = contentOffset;
        this.orientation = orientation;
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
        this.reverseLayout = reverseLayout;
        this.pageCount = pageCount;
        this.measureHelper = measureHelper;
    }

    @Override
    public final Object invoke(Object index) {
        int i = kind;
        // The cast runs before either throw, so a null index gives NullPointerException and a
        // non-Integer gives ClassCastException instead of UnsupportedOperationException.
        int i2 = (Integer) index;
        switch (i) {
            case 0:
                throw new UnsupportedOperationException("library-internal: PagerMeasureKt.b");
            default:
                throw new UnsupportedOperationException("library-internal: PagerMeasureKt.d");
        }
    }
}
