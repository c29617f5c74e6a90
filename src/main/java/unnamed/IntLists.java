/*
 * Builds gu1 int lists from varargs, and keeps one shared empty list. intListOf creates a list
 * sized for the values and copies them in after its current count.
 */
package unnamed;

import kotlin.collections.ArraysKt;

public abstract class IntLists {
    public static final gu1 EMPTY = new gu1(0);

    public static final gu1 intListOf(int... values) {
        gu1 list = new gu1(values.length);
        int size = list.b;
        // On a negative count the method reports through d.h and returns null instead of a list.
        if (size < 0) {
            d.h("");
            return null;
        }
        if (values.length == 0) {
            return list;
        }
        list.f(values.length + size);
        int[] content = list.a;
        int currentSize = list.b;
        if (size != currentSize) {
            ArraysKt.copyInto(content, content, values.length + size, size, currentSize);
        }
        // Values are copied starting at offset size, and the count grows by their number. For
        // example, three values into a new list leave b at 3.
        ArraysKt.copyInto(values, content, size, 0, values.length);
        list.b += values.length;
        return list;
    }
}
