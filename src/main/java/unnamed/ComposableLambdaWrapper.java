/*
 * A two-argument function that is called with a Composer and a boxed Integer, and that keeps a
 * Modifier, an int and a kind byte fixed at construction. A call first casts and unboxes its
 * arguments, then branches on kind: kind 0 throws one UnsupportedOperationException and every
 * other kind throws a different one, so no call ever returns normally.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.material3.TimePickerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

public final class ComposableLambdaWrapper implements Function2 {
    public final int changed;
    public final Modifier modifier;
    public final byte kind;

    public ComposableLambdaWrapper(Modifier modifier, int i, byte b) {
        this.kind = b;
        this.modifier = modifier;
        this.changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.kind;
        Composer composer = (Composer) obj;
        // A null or non-Integer second argument fails here, before the switch is reached.
        int intValue = ((Integer) obj2).intValue();
        switch (b) {
            case 0:
                throw new UnsupportedOperationException("library-internal: BoxKt.a");
            default:
                throw new UnsupportedOperationException("library-internal: TimePickerKt.k");
        }
    }
}
