/*
 * Wraps a MutableWindowInsets and a WindowInsets with a byte tag, and acts as a one-argument
 * function over WindowInsets. When invoked it casts the argument to WindowInsets and switches on
 * the tag. Tag 0, tag 1 and all other values each throw UnsupportedOperationException with its own
 * message, so no call returns normally.
 */
package unnamed;

import androidx.compose.foundation.layout.WindowInsets;
import androidx.compose.material3.ScaffoldKt;
import androidx.compose.material3.SearchBarKt;
import androidx.compose.material3.internal.MutableWindowInsets;

import kotlin.jvm.functions.Function1;

public final class InsetsAction implements Function1 {
    public final byte action;
    public final MutableWindowInsets insets;
    public final WindowInsets windowInsets;

    /**
     * The byte is stored as the action tag that invoke switches on.
     */
    public InsetsAction(MutableWindowInsets mutableWindowInsets, WindowInsets windowInsets, byte b) {
        this.action = b;
        this.insets = mutableWindowInsets;
        this.windowInsets = windowInsets;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        byte b = this.action;
        WindowInsets windowInsets = this.windowInsets;
        final MutableWindowInsets mutableWindowInsets = this.insets;
        final WindowInsets insets = (WindowInsets) obj;
        switch (b) {
            case 0:
                throw new UnsupportedOperationException("library-internal: ScaffoldKt.b");
            case 1:
                throw new UnsupportedOperationException("library-internal: SearchBarKt.h");
            default:
                throw new UnsupportedOperationException("library-internal: SearchBarKt.q");
        }
    }
}
