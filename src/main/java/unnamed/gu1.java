/*
 * Growable list of primitive ints. Elements are kept in this.a, and this.b counts how many are in
 * use. Every insert first calls f to make room, and removals shift the tail of the array left.
 * Out-of-range indices are reported through Logger2 rather than thrown here.
 */
package unnamed;

import java.util.Arrays;

import kotlin.collections.ArraysKt;

/**
 * Growable list of primitive ints backed by an int array.
 */
public final class gu1 extends pd1 {
    public gu1() {
        this(0x10);
    }

    public gu1(int capacity) {
        // A zero capacity reuses wd1.a instead of allocating a new array.
        this.a = capacity == 0 ? wd1.a : new int[capacity];
    }

    /** Inserts 0 at the front of the list. */
    public final void d() {
        if(this.b >= 0) {
            this.f(this.b + 1);
            int[] content = this.a;
            if(this.b != 0) {
                // The elements are shifted right by one. For example, [4, 7] becomes [4, 4, 7]
                // before 0 is written to index 0, giving [0, 4, 7].
                ArraysKt.copyInto(content, content, 1, 0, this.b);
            }
            content[0] = 0;
            ++this.b;
            return;
        }
        Logger2.reportIndexError("Index must be between 0 and size");
    }

    public final void e(int element) {
        this.f(this.b + 1);
        int[] content = this.a;
        int size = this.b;
        content[size] = element;
        this.b = size + 1;
    }

    public final void f(int capacity) {
        int[] content = this.a;
        if(content.length < capacity) {
            // The array grows to the larger of the request and 1.5 times its length. For a length
            // of 16 and a need of 17, it grows to max(17, 24) = 24 slots.
            this.a = Arrays.copyOf(content, Math.max(capacity, content.length * 3 / 2));
        }
    }

    public final void g(int index) {
        if(index >= 0 && index < this.b) {
            int[] content = this.a;
            int removed = content[index];
            if(index != this.b - 1) {
                // The tail is shifted left over the removed slot. The last old slot is left as it
                // is, but it falls outside the new size.
                ArraysKt.copyInto(content, content, index, index + 1, this.b);
            }
            --this.b;
            return;
        }
        Logger2.reportIndexError("Index must be between 0 and size");
    }

    /**
     * Removes the half-open range from start to end. For example, with size 5, h(1, 3) copies
     * slots 3 and 4 to slots 1 and 2, and the size becomes 3.
     */
    public final void h(int start, int end) {
        if(start >= 0 && start <= this.b && end >= 0 && end <= this.b) {
            if(end < start) {
                // After the report it returns without changing the list. Equal start and end also
                // leave the list unchanged.
                Logger2.reportArgumentError("The end index must be < start index");
                return;
            }
            if(end != start) {
                if(end < this.b) {
                    ArraysKt.copyInto(this.a, this.a, start, end, this.b);
                }
                this.b -= end - start;
            }
            return;
        }
        Logger2.reportIndexError("Index must be between 0 and size");
    }

    public final void i(int index, int element) {
        if(index >= 0 && index < this.b) {
            int[] content = this.a;
            int previous = content[index];
            content[index] = element;
            return;
        }
        Logger2.reportIndexError("Index must be between 0 and size");
    }
}
