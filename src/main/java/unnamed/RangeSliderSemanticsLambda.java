/*
 * Function1 holding an enabled flag, a RangeSliderState, a float range and a variant byte. invoke
 * casts its argument to SemanticsPropertyReceiver and then throws UnsupportedOperationException,
 * both for variant 0 and for every other value, without reading the captured values.
 */
package unnamed;

import androidx.compose.material3.RangeSliderState;
import androidx.compose.material3.SliderKt;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;

import kotlin.jvm.functions.Function1;
import kotlin.ranges.ClosedFloatingPointRange;

public final class RangeSliderSemanticsLambda implements Function1 {
    public final byte variant;
    public final boolean enabled;
    public final RangeSliderState state;
    public final ClosedFloatingPointRange range;

    /**
     * Variant 0 selects the first branch of invoke, and any other byte selects the default branch.
     */
    public RangeSliderSemanticsLambda(boolean enabled, RangeSliderState state, ClosedFloatingPointRange range, byte variant) {
        this.variant = variant;
        this.enabled = enabled;
        this.state = state;
        this.range = range;
    }

    @Override
    public final Object invoke(Object arg) {
        byte variant = this.variant;
        ClosedFloatingPointRange range = this.range;
        RangeSliderState state = this.state;
        boolean enabled = this.enabled;
        // The cast runs before the switch, so an argument that is not a SemanticsPropertyReceiver
        // fails with ClassCastException first.
        SemanticsPropertyReceiver receiver = (SemanticsPropertyReceiver) arg;
        switch (variant) {
            case 0:
                throw new UnsupportedOperationException("library-internal: SliderKt.h");
            default:
                throw new UnsupportedOperationException("library-internal: SliderKt.f");
        }
    }
}
