/*
 * Holds the arguments of a context-menu area call as a two-argument function whose behaviour a
 * variant byte picks: the menu state, the content function, the modifier, the items function and
 * two flag ints. Invoking it casts the arguments to a Composer and an Integer and then throws
 * UnsupportedOperationException in either variant, so it never returns a value.
 */
package unnamed;

import androidx.compose.foundation.contextmenu.ContextMenuAreaKt;
import androidx.compose.foundation.contextmenu.ContextMenuState;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ContextMenuAreaLambda implements Function2 {
    public final byte variant;
    public final int changed;
    public final int defaultFlags;
    public final Function0 content;
    public final Modifier modifier;
    public final Function1 items;
    public final ContextMenuState state;

    /**
     * The parameters come in a different order from the fields: i becomes changed and i2 becomes
     * defaultFlags.
     */
    public ContextMenuAreaLambda(ContextMenuState contextMenuState, Function0 function0, Modifier modifier, Function1 function1, int i, int i2, byte b) {
        this.variant = b;
        this.state = contextMenuState;
        this.content = function0;
        this.modifier = modifier;
        this.items = function1;
        this.changed = i;
        this.defaultFlags = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.variant;
        int i = this.defaultFlags;
        int i2 = this.changed;
        Modifier modifier = this.modifier;
        Function1 function1 = this.items;
        Function0 function0 = this.content;
        ContextMenuState contextMenuState = this.state;
        // Variant 0 takes the first branch, and every other byte value, negatives included, takes
        // the default one.
        switch (b) {
            case 0:
                Composer composer = (Composer) obj;
                int intValue = (Integer) obj2;
                throw new UnsupportedOperationException("library-internal: ContextMenuAreaKt.d");
            default:
                Composer composer2 = (Composer) obj;
                int intValue2 = (Integer) obj2;
                throw new UnsupportedOperationException("library-internal: ContextMenuAreaKt.b");
        }
    }
}
