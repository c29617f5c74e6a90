/*
 * Growable float array that tracks its used length separately from its capacity; snapshot copies
 * only the first size values, so spare capacity is left out.
 */
package unnamed;

import java.util.Arrays;

import kotlin.ranges.RangesKt;

public final class FloatArrayBuffer extends PrimitiveArrayBuilder {
    public float[] values;
    public int size;

    @Override // unnamed.PrimitiveArrayBuilder
    public final Object snapshot() {
        return Arrays.copyOf(this.values, this.size);
    }

    @Override // unnamed.PrimitiveArrayBuilder
    public final void ensureCapacity(int minCapacity) {
        float[] values = this.values;
        // For a length of 4, minCapacity 5 grows to 8 and minCapacity 20 grows to 20; size is left
        // unchanged.
        if (values.length < minCapacity) {
            // Grow to at least double the current length.
            this.values = Arrays.copyOf(values, RangesKt.coerceAtLeast(minCapacity, values.length * 2));
        }
    }

    @Override // unnamed.PrimitiveArrayBuilder
    public final int getSize() {
        return this.size;
    }
}
