/*
 * Zero-argument function that keeps a first visible item index and a scroll offset. kind chooses
 * among three branches of invoke: 0, 1, and any other value.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyListStateKt;
import androidx.compose.foundation.lazy.grid.LazyGridStateKt;
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridStateKt;

import kotlin.jvm.functions.Function0;

public final class LazyStateFactory implements Function0 {
    public final byte kind;
    public final int firstVisibleItemIndex;
    public final int firstVisibleItemScrollOffset;

    public LazyStateFactory(byte kind, int firstVisibleItemIndex, int firstVisibleItemScrollOffset) {
        this.kind = kind;
        this.firstVisibleItemIndex = firstVisibleItemIndex;
        this.firstVisibleItemScrollOffset = firstVisibleItemScrollOffset;
    }

    @Override
    public final Object invoke() {
        // kind 0 and kind 1 each select their own branch. Every other byte value, not only 2,
        // takes the default branch.
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: LazyGridStateKt.e");
            case 1:
                throw new UnsupportedOperationException("library-internal: LazyListStateKt.a");
            default:
                throw new UnsupportedOperationException("library-internal: LazyStaggeredGridStateKt.a");
        }
    }
}
