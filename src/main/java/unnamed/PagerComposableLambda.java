/*
 * Stores every argument of a pager composable call, along with its Compose change and default
 * flags, in a Function2 that takes a Composer and an int. The variant byte decides how the stored
 * alignment is read: 0 treats it as Alignment.Horizontal and any other value as
 * Alignment.Vertical. All other fields are kept exactly as passed to the constructor.
 */
package unnamed;

import androidx.compose.foundation.OverscrollEffect;
import androidx.compose.foundation.gestures.TargetedFlingBehavior;
import androidx.compose.foundation.gestures.snapping.SnapPosition;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.pager.PageSize;
import androidx.compose.foundation.pager.PagerKt;
import androidx.compose.foundation.pager.PagerState;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

public final class PagerComposableLambda implements Function2 {
    /**
     * 0 selects the horizontal reading of alignment; any other value selects the vertical one.
     */
    public final byte variant;
    public final PagerState pagerState;
    public final Modifier modifier;
    public final PaddingValues contentPadding;
    public final PageSize pageSize;
    public final int pageLimit;
    public final float pageSpacing;
    /**
     * Declared as Object because both variants share this field; the cast in invoke must match the
     * variant, or it throws ClassCastException.
     */
    public final Object alignment;
    public final TargetedFlingBehavior flingBehavior;
    public final boolean userScrollEnabled;
    public final boolean reverseLayout;
    public final Function1 pageKey;
    public final NestedScrollConnection nestedScrollConnection;
    public final SnapPosition snapPosition;
    public final OverscrollEffect overscrollEffect;
    public final Function4 pageContent;
    /**
     * Flag words captured from the original call, stored in the same order the constructor
     * receives them.
     */
    public final int changed;
    public final int changed1;
    public final int defaults;

    /**
     * The variant byte is the last parameter, after the three flag ints, although it is the first
     * field assigned.
     */
    public PagerComposableLambda(PagerState pagerState, Modifier modifier, PaddingValues paddingValues, PageSize pageSize, int i, float f, Object obj, TargetedFlingBehavior targetedFlingBehavior, boolean z, boolean z2, Function1 function1, NestedScrollConnection nestedScrollConnection, SnapPosition snapPosition, OverscrollEffect overscrollEffect, Function4 function4, int i2, int i3, int i4, byte b) {
        this.variant = b;
        this.pagerState = pagerState;
        this.modifier = modifier;
        this.contentPadding = paddingValues;
        this.pageSize = pageSize;
        this.pageLimit = i;
        this.pageSpacing = f;
        this.alignment = obj;
        this.flingBehavior = targetedFlingBehavior;
        this.userScrollEnabled = z;
        this.reverseLayout = z2;
        this.pageKey = function1;
        this.nestedScrollConnection = nestedScrollConnection;
        this.snapPosition = snapPosition;
        this.overscrollEffect = overscrollEffect;
        this.pageContent = function4;
        this.changed = i2;
        this.changed1 = i3;
        this.defaults = i4;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Alignment.Horizontal horizontal = (Alignment.Horizontal) this.alignment;
                Composer it = (Composer) obj;
                int intValue = ((Integer) obj2).intValue();
                throw new UnsupportedOperationException("library-internal: PagerKt.i");
            default:
                Alignment.Vertical vertical = (Alignment.Vertical) this.alignment;
                Composer it2 = (Composer) obj;
                int intValue2 = ((Integer) obj2).intValue();
                throw new UnsupportedOperationException("library-internal: PagerKt.f");
        }
    }
}
