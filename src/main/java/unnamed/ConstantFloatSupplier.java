/*
 * A no-argument lambda whose kind picks its branch; kind 0 takes the first branch, and any other
 * kind returns the stored int as a fraction of 100.
 */
package unnamed;

import androidx.compose.foundation.ScrollKt;

import kotlin.jvm.functions.Function0;

public final class ConstantFloatSupplier implements Function0 {
    public final int value;
    public final byte kind;

    public ConstantFloatSupplier(int value, byte kind) {
        this.kind = kind;
        this.value = value;
    }

    public final Object invoke() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: ScrollKt.a");
            default:
                // Converts a percentage to a fraction: 75 gives 0.75f, and the float division
                // keeps 5 from truncating to 0.
                return Float.valueOf(this.value / 100.0f);
        }
    }
}
