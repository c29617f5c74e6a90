/*
 * Growable buffer of unsigned longs. ensureCapacity grows the backing array, size counts the
 * filled entries, and build returns a boxed ULongArray copy holding exactly the first size values.
 */
package unnamed;

import java.util.Arrays;

import kotlin.ULongArray;
import kotlin.ranges.RangesKt;

public final class ULongArrayBuilder extends ArrayBuilders {
    public long[] data;
    /**
     * Number of valid entries; slots in data past this index are spare capacity and are left out
     * by build.
     */
    public int size;

    @Override // unnamed.ArrayBuilders
    public final Object build() {
        return ULongArray.box_impl(ULongArray.constructor_impl(Arrays.copyOf(this.data, this.size)));
    }

    @Override // unnamed.ArrayBuilders
    public final void ensureCapacity(int minCapacity) {
        if (ULongArray.getSize_impl(this.data) < minCapacity) {
            long[] jArr = this.data;
            // Grows to the larger of minCapacity and twice the current length; a length of 8
            // needing 9 becomes 16, while needing 20 gives 20.
            this.data = ULongArray.constructor_impl(Arrays.copyOf(jArr, RangesKt.coerceAtLeast(minCapacity, ULongArray.getSize_impl(jArr) * 2)));
        }
    }

    @Override // unnamed.ArrayBuilders
    public final int getSize() {
        return this.size;
    }
}
