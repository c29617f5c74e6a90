/*
 * Captures two floats and a variant byte as a one-argument function. Variant 0 returns the Integer
 * argument times the second float plus the first; for example, an instance built with (10f, 2f, 0)
 * and given 3 returns 3 × 2 + 10 = 16.0 as a Float. Variants 1 and 2 and any other byte throw
 * UnsupportedOperationException.
 */
package unnamed;

import androidx.compose.foundation.layout.OffsetKt;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.ui.platform.InspectorInfo;

import kotlin.jvm.functions.Function1;

public final class InspectableLayoutLambda implements Function1 {
    public final byte variant;
    public final float applyToContent;
    public final float applyToContentBox;

    public InspectableLayoutLambda(float f, float f2, byte b) {
        this.variant = b;
        this.applyToContent = f;
        this.applyToContentBox = f2;
    }

    @Override
    public final Object invoke(Object obj) {
        byte b = this.variant;
        float f = this.applyToContentBox;
        float f2 = this.applyToContent;
        switch (b) {
            case 0:
                return ((Integer) obj).intValue() * f + f2;
            case 1:
                throw new UnsupportedOperationException("library-internal: OffsetKt.c");
            case 2:
                throw new UnsupportedOperationException("library-internal: OffsetKt.a");
            default:
                throw new UnsupportedOperationException("library-internal: PaddingKt.a");
        }
    }
}
