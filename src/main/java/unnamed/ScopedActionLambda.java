/*
 * Function1 capturing a receiver, an int index and a payload under a variant byte. invoke throws
 * UnsupportedOperationException on every branch: variants 0 to 2 each have their own message, and
 * any other value takes the default message.
 */
package unnamed;

import androidx.compose.foundation.ScrollNode;
import androidx.compose.foundation.lazy.LazyListMeasureResult;
import androidx.compose.foundation.lazy.layout.LazyLayoutPrefetchState;
import androidx.compose.foundation.text.input.TextFieldBuffer;
import androidx.compose.foundation.text.input.internal.ImeEditCommand_androidKt;
import androidx.compose.runtime.Composition;
import androidx.compose.runtime.RecomposeScopeImpl;
import androidx.compose.ui.layout.Placeable;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ScopedActionLambda implements Function1 {
    public final byte variant;
    public final Object receiver;
    public final Object payload;
    public final int index;

    /**
     * General constructor. The receiver and payload are untyped, so the types they hold depend on
     * the variant the caller chooses.
     */
    public ScopedActionLambda(Object receiver, int index, Object payload, byte variant) {
        this.variant = variant;
        this.receiver = receiver;
        this.index = index;
        this.payload = payload;
    }

    /**
     * Shortcut for variant 0 with a String receiver and a List payload. Its argument order is
     * index, receiver, payload, which differs from the general constructor.
     */
    public ScopedActionLambda(int index, String receiver, List payload) {
        this.variant = 0;
        this.receiver = receiver;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final Object invoke(Object arg) {
        byte variant = this.variant;
        Object payload = this.payload;
        int index = this.index;
        Object receiver = this.receiver;
        // Values past 2 fall to default, so, for example, variant 5 throws the same exception as
        // variant 3.
        switch (variant) {
            case 0:
                throw new UnsupportedOperationException("library-internal: ImeEditCommand_androidKt.b");
            case 1:
                throw new UnsupportedOperationException("library-internal: LazyListState prefetchScope.a");
            case 2:
                throw new UnsupportedOperationException("library-internal: RecomposeScopeImpl.a");
            default:
                throw new UnsupportedOperationException("library-internal: ScrollNode.a");
        }
    }
}
