/*
 * Multimap that stores one collection per key in map, and put, clearAll and setMap keep totalSize
 * equal to the sum of their sizes. Subclasses choose the collection type through createCollection.
 * The entry, asMap and values views are created on first request and cached in inherited fields.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;

public abstract class ListMultimapBase extends com.google.common.collect.a implements ListMultimapSpec, Serializable {
    public transient Map map;
    public transient int totalSize;

    /**
     * Accepts only an empty map, because totalSize starts at 0; a non-empty map triggers
     * Logger4.fail and the constructor throws.
     */
    public ListMultimapBase(final Map map)
    {
        super(0);
        if (!map.isEmpty())
        {
            Logger4.fail();
            throw null;
        }
        this.map = map;
    }

    @Override
    public final Collection a()
    {
        Collection entries = this.a;
        if (entries == null) {
            entries = new MultimapCollectionView(this, (byte) 0);
            this.a = entries;
        }
        return entries;
    }

    @Override
    public final Map b() {
        Map asMap = this.d_3;
        if (asMap == null) {
            asMap = this.createAsMap();
            this.d_3 = asMap;
        }
        return asMap;
    }

    public final void clearAll()
    {
        // Each collection is emptied before the map is cleared, so list wrappers that get already
        // returned, which hold those collection objects, become empty too.
        final Iterator iterator = this.map.values().iterator();
        while (iterator.hasNext()) {
            ((Collection) iterator.next()).clear();
        }
        this.map.clear();
        this.totalSize = 0;
    }

    public Map createAsMap()
    {
        return new MultimapAsMapView(this, this.map);
    }

    public abstract Collection createCollection();

    public Set createKeySet()
    {
        return new MultimapKeySetView(this, this.map);
    }

    @Override
    public final List get(final Object o)
    {
        final Collection collection = (Collection) this.map.get(o);
        // A missing key gets a fresh empty collection from createCollection that is not put into
        // map. The result is wrapped together with its key, as a RandomAccessKeyedList when the
        // list supports random access.
        final List list = (List) (collection == null ? this.createCollection() : collection);
        if (list instanceof RandomAccess) {
            return new RandomAccessKeyedList(this, o, list, null);
        }
        return new KeyedList(this, o, list, null);
    }

    public final void setMap(final Map map)
    {
        this.map = map;
        this.totalSize = 0;
        // Collections of sizes 2 and 3 give a totalSize of 5; an empty collection triggers
        // Logger4.fail and stops the summing at that point.
        for (Collection collection : (Collection<Collection>) map.values()) {
            if (collection.isEmpty()) {
                Logger4.fail();
                break;
            }
            this.totalSize = collection.size() + this.totalSize;
        }
    }

    @Override
    public final boolean put(final Object o, final Object o2)
    {
        Collection collection;
        if ((collection = (Collection) this.map.get(o)) == null)
        {
            // A new collection enters map only after its first add succeeds, so no key is stored
            // with an empty collection; for an existing key, totalSize grows only when add returns
            // true.
            collection = this.createCollection();
            if (collection.add(o2)) {
                ++this.totalSize;
                this.map.put(o, collection);
                return true;
            }
            Logger2.reportError("New Collection violated the Collection spec");
            return false;
        }
        if (collection.add(o2))
        {
            ++this.totalSize;
            return true;
        }
        return false;
    }

    @Override
    public final int size()
    {
        return this.totalSize;
    }

    @Override
    public final Collection values()
    {
        Collection c = this.c;
        if (c == null) {
            c = new MultimapCollectionView(this, (byte) 1);
            this.c = c;
        }
        return c;
    }
}
