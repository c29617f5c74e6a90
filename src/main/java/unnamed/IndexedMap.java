/*
 * Presents an index-based array map as a java.util.Map. Storage, lookup, put and remove come from
 * ArrayMapAccess, while this class adds entry, key and value views, each built on first request
 * and reused afterwards. It also adds bulk key helpers that report change by comparing entryCount
 * before and after.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class IndexedMap extends ArrayMapAccess implements Map
{
    public EntrySetView entrySetCache;
    public KeySetView keySetCache;
    public ValuesView valuesCache;

    public IndexedMap(final int n) {
        super(n);
    }

    public IndexedMap(final ArrayMapAccess set) {
        super(set);
    }

    @Override
    public final Set entrySet() {
        Set set;
        if ((set = this.entrySetCache) == null) {
            set = new EntrySetView(this, (byte)2);
            this.entrySetCache = (EntrySetView)set;
        }
        return (EntrySetView)set;
    }

    /**
     * An empty collection yields true; otherwise the loop stops at the first element that is not a
     * key.
     */
    public final boolean containsAllKeys(final Collection collection) {
        for (final Object next : collection) {
            if (!super.containsKey(next)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Absent or repeated keys add nothing: removing [a, a, z] from {a, b} drops one entry and
     * returns true.
     */
    public final boolean removeAllKeys(final Collection collection) {
        final int sizeBefore = this.entryCount;
        for (final Object next : collection) {
            super.remove(next);
        }
        return sizeBefore != this.entryCount;
    }

    @Override
    public final Set keySet() {
        Set set;
        if ((set = this.keySetCache) == null) {
            set = new KeySetView(this);
            this.keySetCache = (KeySetView)set;
        }
        return (KeySetView)set;
    }

    public final boolean retainAllKeys(final Collection collection) {
        final int sizeBefore = this.entryCount;
        // Runs from the last index down, so each removal happens above every index still to be
        // visited.
        for (int i = sizeBefore - 1; i >= 0; --i) {
            if (!collection.contains(this.keyAt(i))) {
                this.removeAt(i);
            }
        }
        return sizeBefore != this.entryCount;
    }

    @Override
    public final void putAll(final Map map) {
        final int count = this.entryCount;
        // Reserves room for both sizes at once; keys already present make this an over-estimate.
        this.ensureCapacity(map.size() + count);
        for (final Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {
            this.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final Collection values() {
        Collection collection;
        if ((collection = this.valuesCache) == null) {
            collection = new ValuesView(this);
            this.valuesCache = (ValuesView)collection;
        }
        return (ValuesView)collection;
    }
}
