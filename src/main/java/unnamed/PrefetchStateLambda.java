/*
 * Stores a first index, a count and a strategy object behind a byte selector as one Function0.
 * invoke switches on the selector, and both branches throw UnsupportedOperationException, so no
 * call produces a value.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyListPrefetchStrategy;
import androidx.compose.foundation.lazy.LazyListStateKt;
import androidx.compose.foundation.lazy.grid.LazyGridPrefetchStrategy;
import androidx.compose.foundation.lazy.grid.LazyGridStateKt;

import kotlin.jvm.functions.Function0;

public final class PrefetchStateLambda implements Function0
{
    /**
     * Only 0 has its own case; every other value, negative ones included, reaches the default.
     */
    public final byte kind;
    public final int firstIndex;
    public final int count;
    public final Object strategy;

    public PrefetchStateLambda(final byte kind, final int firstIndex, final int count, final Object strategy) {
        this.kind = kind;
        this.firstIndex = firstIndex;
        this.count = count;
        this.strategy = strategy;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            default: {
                throw new UnsupportedOperationException("library-internal: LazyListStateKt.c");
            }
            case 0: {
                throw new UnsupportedOperationException("library-internal: LazyGridStateKt.c");
            }
        }
    }
}
