/*
 * LinkedHashMap with String keys whose value type and size limit are set by the kind byte: kind 1
 * holds Unit values, every other kind List values. The typed overrides screen lookups and removals
 * with instanceof, so a foreign key or value yields false or null instead of a ClassCastException,
 * and removeEldestEntry trims the eldest entry once a put pushes the size past the kind's limit.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

public final class ColorExtractor extends LinkedHashMap {
    // selects the value type and the size limit of this map
    public final byte kind;

    /**
     * The leading arguments go to LinkedHashMap as initial capacity, load factor and access order;
     * with z true, reads reorder entries, so eviction drops the least recently used key rather
     * than the first inserted.
     */
    public ColorExtractor(int i, float loadFactor, boolean z, byte b) {
        super(i, loadFactor, z);
        this.kind = b;
    }

    @Override // java.util.Map, java.util.AbstractMap
    public final boolean containsKey(Object obj) {
        switch (this.kind) {
            case 0:
                // A non-String key cannot be present, so it is answered false without a table
                // lookup.
                return !(obj instanceof String) ? false : super.containsKey((String) obj);
            case 1:
                return !(obj instanceof String) ? false : super.containsKey((String) obj);
            default:
                return !(obj instanceof String) ? false : super.containsKey((String) obj);
        }
    }

    @Override // java.util.Map, java.util.AbstractMap
    public final boolean containsValue(Object obj) {
        switch (this.kind) {
            case 0:
                return !(obj instanceof List) ? false : super.containsValue((List) obj);
            case 1:
                // Only kind 1 matches Unit values; the other kinds accept only List values.
                return !(obj instanceof Unit) ? false : super.containsValue((Unit) obj);
            default:
                return !(obj instanceof List) ? false : super.containsValue((List) obj);
        }
    }

    @Override // java.util.Map, java.util.AbstractMap
    public final Object get(Object obj) {
        byte b = this.kind;
        Object value = null;
        switch (b) {
            case 0:
                value = !(obj instanceof String) ? null : (List) super.get((String) obj);
                break;
            case 1:
                value = !(obj instanceof String) ? null : (Unit) super.get((String) obj);
                break;
            default:
                value = !(obj instanceof String) ? null : (List) super.get((String) obj);
                break;
        }
        return value;
    }

    @Override // java.util.Map
    public final Object getOrDefault(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                if (obj instanceof String) {
                    // A non-String key returns the supplied default unchanged.
                    return (List) super.getOrDefault((String) obj, (List) obj2);
                }
                return obj2;
            case 1:
                if (obj instanceof String) {
                    super.getOrDefault((String) obj, (Unit) obj2);
                    return Unit.INSTANCE;
                }
                return obj2;
            default:
                if (obj instanceof String) {
                    return (List) super.getOrDefault((String) obj, (List) obj2);
                }
                return obj2;
        }
    }

    @Override // java.util.Map
    public final boolean remove(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // Removal needs a String key and a value of the kind's type, and then only
                // succeeds if the key currently maps to an equal value.
                return !(obj instanceof String) || !(obj2 instanceof List) ? false : super.remove((String) obj, (List) obj2);
            case 1:
                return !(obj instanceof String) || !(obj2 instanceof Unit) ? false : super.remove((String) obj, (Unit) obj2);
            default:
                return !(obj instanceof String) || !(obj2 instanceof List) ? false : super.remove((String) obj, (List) obj2);
        }
    }

    @Override // java.util.LinkedHashMap
    public final boolean removeEldestEntry(Map.Entry entry) {
        byte b = this.kind;
        int size = this.size();
        switch (b) {
            case 0:
                return size > 200;
            case 1:
                return size > 16;
            default:
                return size > 64;
        }
    }

    @Override // java.util.HashMap, java.util.AbstractMap, java.util.Map
    public final Object remove(Object key) {
        switch (this.kind) {
            case 0:
                return !(key instanceof String) ? null : (List) super.remove((String) key);
            case 1:
                return !(key instanceof String) ? null : (Unit) super.remove((String) key);
            default:
                return !(key instanceof String) ? null : (List) super.remove((String) key);
        }
    }
}
