/*
 * Compose function object that stores a modifier, two colors, a stroke cap, a float and two flag
 * words, with a variant byte set by whichever constructor built it. The three constructors take
 * the same values in different orders: the float after the color gives variant 2, the float after
 * the stroke cap gives variant 0, and the float first gives variant 1. invoke throws
 * UnsupportedOperationException for every variant, with a message naming that case.
 */
package unnamed;

import androidx.compose.material3.ProgressIndicatorKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

public final class ProgressIndicatorFunction implements Function2 {
    public final byte variant;
    public final float floatValue;
    public final Modifier modifier;
    public final long color;
    public final long trackColor;
    public final int strokeCap;
    public final int changedFlags;
    public final int defaultFlags;

    public ProgressIndicatorFunction(Modifier modifier, long color, float floatValue, long trackColor, int strokeCap, int changedFlags, int defaultFlags) {
        this.variant = 2;
        this.modifier = modifier;
        this.color = color;
        this.floatValue = floatValue;
        this.trackColor = trackColor;
        this.strokeCap = strokeCap;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    public ProgressIndicatorFunction(Modifier modifier, long color, long trackColor, int strokeCap, float floatValue, int changedFlags, int defaultFlags) {
        this.variant = 0;
        this.modifier = modifier;
        this.color = color;
        this.trackColor = trackColor;
        this.strokeCap = strokeCap;
        this.floatValue = floatValue;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    public ProgressIndicatorFunction(float floatValue, Modifier modifier, long color, long trackColor, int strokeCap, int changedFlags, int defaultFlags) {
        this.variant = 1;
        this.floatValue = floatValue;
        this.modifier = modifier;
        this.color = color;
        this.trackColor = trackColor;
        this.strokeCap = strokeCap;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The variant changes only the exception message; no branch returns normally.
        switch (this.variant) {
            case 0:
                throw new UnsupportedOperationException("library-internal: ProgressIndicatorKt.g");
            case 1:
                throw new UnsupportedOperationException("library-internal: ProgressIndicatorKt.i");
            default:
                throw new UnsupportedOperationException("library-internal: ProgressIndicatorKt.d");
        }
    }
}
