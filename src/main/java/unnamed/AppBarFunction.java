/*
 * Zero-argument function object that stores three floats and a kind byte fixed at construction;
 * invoke branches on the kind, and each branch reads second and third before ending in an
 * UnsupportedOperationException whose message names the branch.
 */
package unnamed;

import androidx.compose.material3.AppBarKt;

import kotlin.jvm.functions.Function0;

public final class AppBarFunction implements Function0 {
    // selects which AppBarKt function is called
    public final byte kind;
    public final float first;
    public final float second;
    public final float third;

    public AppBarFunction(float first, float second, float third, byte b) {
        this.kind = b;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Only 0 is matched explicitly, so every other byte value, negatives included, takes the
        // default branch.
        switch (this.kind) {
            case 0: {
                float second = this.second;
                float third = this.third;
                throw new UnsupportedOperationException("library-internal: AppBarKt.m");
            }
            default: {
                float second = this.second;
                float third = this.third;
                throw new UnsupportedOperationException("library-internal: AppBarKt.w");
            }
        }
    }
}
