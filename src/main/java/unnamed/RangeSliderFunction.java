/*
 * One-argument function object that captures a float range and a RangeSliderState; invoke unboxes
 * its argument as a Float and then branches on the kind byte, with 0 and every other value each
 * ending in an UnsupportedOperationException.
 */
package unnamed;

import androidx.compose.material3.RangeSliderState;
import androidx.compose.material3.SliderKt;

import kotlin.jvm.functions.Function1;
import kotlin.ranges.ClosedFloatingPointRange;

public final class RangeSliderFunction implements Function1 {
    // selects which SliderKt check is applied
    public final byte kind;
    public final ClosedFloatingPointRange range;
    public final RangeSliderState state;

    public RangeSliderFunction(ClosedFloatingPointRange closedFloatingPointRange, RangeSliderState rangeSliderState, byte b) {
        this.kind = b;
        this.range = closedFloatingPointRange;
        this.state = rangeSliderState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        byte b = this.kind;
        RangeSliderState rangeSliderState = this.state;
        ClosedFloatingPointRange closedFloatingPointRange = this.range;
        // The argument must be a non-null Float: another type fails the cast and null fails
        // unboxing, both before the switch runs.
        float value = (Float) obj;
        boolean z;
        switch (b) {
            case 0:
                throw new UnsupportedOperationException("library-internal: SliderKt.x");
            default:
                throw new UnsupportedOperationException("library-internal: SliderKt.m");
        }
    }
}
