/*
 * Read-only list view of a FlatEntryMap's entries, read straight from its array where keys and
 * values alternate; each get builds a fresh immutable entry.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Objects;

public final class MapEntryList extends ImmutableList {
    public final FlatEntryMap map;

    public MapEntryList(FlatEntryMap flatEntryMap) {
        this.map = flatEntryMap;
    }

    @Override
    public final Object get(int i) {
        FlatEntryMap flatEntryMap = this.map;
        CollectionFilter.checkElementIndex(i, flatEntryMap.size);
        // Entry i sits at slots 2i (key) and 2i + 1 (value), so i = 3 reads slots 6 and 7.
        int i2 = i * 2;
        Object[] objArr = flatEntryMap.alternatingKeysAndValues;
        Object obj = objArr[i2];
        // A null key or value throws NullPointerException rather than producing an entry holding
        // null.
        Objects.requireNonNull(obj);
        Object obj2 = objArr[i2 + 1];
        Objects.requireNonNull(obj2);
        return new AbstractMap.SimpleImmutableEntry(obj, obj2);
    }

    @Override
    public final boolean f() {
        return true;
    }

    @Override
    public final int size() {
        return this.map.size;
    }

    @Override
    public Object writeReplace() {
        return super.writeReplace();
    }
}
