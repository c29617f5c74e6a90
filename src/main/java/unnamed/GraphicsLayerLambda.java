/*
 * Stores an enabled flag and a Function0 provider behind a byte selector as one Function1. invoke
 * switches on the selector, and both of its branches throw UnsupportedOperationException, so it
 * never returns a value.
 */
package unnamed;

import androidx.compose.material3.NavigationBarKt;
import androidx.compose.material3.NavigationRailKt;
import androidx.compose.ui.graphics.GraphicsLayerScope;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class GraphicsLayerLambda implements Function1
{
    /**
     * Only 0 has its own case; every other value takes the default branch.
     */
    public final byte kind;
    public final boolean enabled;
    public final Function0 provider;

    public GraphicsLayerLambda(final boolean enabled, final Function0 provider, final byte kind) {
        this.kind = kind;
        this.enabled = enabled;
        this.provider = provider;
    }

    @Override
    public final Object invoke(final Object o) {
        switch (this.kind) {
            default: {
                throw new UnsupportedOperationException("library-internal: NavigationRailKt.b");
            }
            case 0: {
                throw new UnsupportedOperationException("library-internal: NavigationBarKt.e");
            }
        }
    }
}
