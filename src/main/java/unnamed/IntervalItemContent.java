/*
 * Three-argument Kotlin function tied to one lazy item. The mode byte chooses the variant: 0 casts
 * its arguments as a LazyGridItemScope, a Composer and an int, and any other value casts them as a
 * LazyItemScope, a Composer and an int.
 */
package unnamed;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.foundation.lazy.LazyListIntervalContent;
import androidx.compose.foundation.lazy.grid.LazyGridIntervalContent;
import androidx.compose.foundation.lazy.grid.LazyGridItemScope;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

public final class IntervalItemContent implements Function3 {
    /**
     * Chooses the branch in invoke: 0 is the grid form, and every other value is the list form.
     */
    public final byte mode;
    /**
     * Item index captured at construction and read in both branches together with content.
     */
    public final int index;
    /**
     * Four-argument content lambda read in both branches alongside the index.
     */
    public final Function4 content;

    public IntervalItemContent(Function4 content, int index, byte mode) {
        this.mode = mode;
        this.content = content;
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.mode) {
            case 0: {
                LazyGridItemScope lazyGridItemScope = (LazyGridItemScope) obj;
                Composer composer = (Composer) obj2;
                int intValue = (Integer) obj3;
                Function4 content = this.content;
                int index = this.index;
                throw new UnsupportedOperationException("library-internal: LazyGridIntervalContent.f");
            }
            default: {
                LazyItemScope lazyItemScope = (LazyItemScope) obj;
                Composer composer = (Composer) obj2;
                int intValue = (Integer) obj3;
                Function4 content = this.content;
                int index = this.index;
                throw new UnsupportedOperationException("library-internal: LazyListIntervalContent.d");
            }
        }
    }
}
