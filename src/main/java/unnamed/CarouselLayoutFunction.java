/*
 * Two-argument function holding carousel sizing inputs (density, a minimum size, the carousel
 * state and two further sizes), with the kind byte choosing between two variants. Calling it
 * unboxes both arguments as numbers and then, for either kind, throws
 * UnsupportedOperationException, so no size is computed here.
 */
package unnamed;

import androidx.compose.material3.carousel.CarouselKt;
import androidx.compose.material3.carousel.CarouselState;
import androidx.compose.ui.unit.Density;

import kotlin.jvm.functions.Function2;

public final class CarouselLayoutFunction implements Function2 {
    public final byte kind;
    public final Density density;
    public final float minSize;
    public final CarouselState carouselState;
    public final float smallSize;
    public final float mediumSize;

    public CarouselLayoutFunction(Density density, float f, CarouselState carouselState, float f2, float f3, byte b) {
        this.kind = b;
        this.density = density;
        this.minSize = f;
        this.carouselState = carouselState;
        this.smallSize = f2;
        this.mediumSize = f3;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.kind;
        Density density = this.density;
        float f = this.minSize;
        CarouselState carouselState = this.carouselState;
        float f2 = this.smallSize;
        float f3 = this.mediumSize;
        // Both arguments must be Number instances; anything else fails with ClassCastException
        // before the kind is checked.
        float floatValue = ((Number) obj).floatValue();
        float floatValue2 = ((Number) obj2).floatValue();
        switch (b) {
            case 0:
                throw new UnsupportedOperationException("library-internal: CarouselKt.i");
            default:
                throw new UnsupportedOperationException("library-internal: CarouselKt.n");
        }
    }
}
