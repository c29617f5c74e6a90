/*
 * Growable storage of primitive longs: size counts the used slots, and values may hold spare
 * capacity beyond them.
 */
package unnamed;

import java.util.Arrays;

import kotlin.ranges.RangesKt;

public final class LongArrayList extends ArrayBuilders {
    public long[] values;
    public int size;

    @Override
    public final Object toArray() {
        return Arrays.copyOf(this.values, this.size);
    }

    @Override
    public final void ensureCapacity(int minCapacity) {
        long[] current = this.values;
        if (current.length < minCapacity) {
            // Grows to the larger of the request and double the capacity, so capacity 4 asked for
            // 5 becomes 8, or becomes 20 if asked for 20. size is unchanged.
            this.values = Arrays.copyOf(current, RangesKt.coerceAtLeast(minCapacity, current.length * 2));
        }
    }

    @Override
    public final int size() {
        return this.size;
    }
}
