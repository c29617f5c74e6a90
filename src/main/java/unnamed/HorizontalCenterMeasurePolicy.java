/*
 * Holds two float spacings and a Shape for a three-argument Compose callback, with the variant
 * byte choosing between two behaviours; all values are fixed at construction.
 */
package unnamed;

import androidx.compose.foundation.shape.CornerBasedShape;
import androidx.compose.material3.HorizontalCenterOpticallyKt;
import androidx.compose.material3.ShapeWithHorizontalCenterOptically;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasureScope;
import androidx.compose.ui.unit.Constraints;

import kotlin.jvm.functions.Function3;

public final class HorizontalCenterMeasurePolicy
        implements Function3 {
    public final byte variant;
    public final float leadingSpace;
    public final float trailingSpace;
    public final Shape shape;

    public HorizontalCenterMeasurePolicy(float f, float f2, Shape shape, byte b) {
        this.variant = b;
        this.leadingSpace = f;
        this.trailingSpace = f2;
        this.shape = shape;
    }

    /**
     * None of the three arguments is read. Variant 0 throws from its case and every other value
     * reaches the final throw, both with an UnsupportedOperationException naming the call.
     */
    @Override
    public final Object invoke(Object object, Object object2, Object object3) {
        switch (this.variant) {
            case 0: {
                throw new UnsupportedOperationException("library-internal: HorizontalCenterOpticallyKt.b");
            }
        }
        throw new UnsupportedOperationException("library-internal: HorizontalCenterOpticallyKt.a");
    }
}
