/*
 * Read-only Map.Entry that also carries public next and previous links, so entries can be threaded
 * into a doubly linked chain by whoever sets those fields. The hash is key hash XOR value hash,
 * and equality holds only with other ChainedEntry instances that have equal key and value.
 */
package unnamed;

import java.util.Map;

public final class ChainedEntry implements Map.Entry {
    public final Object key;
    public final Object value;
    public ChainedEntry next;
    public ChainedEntry previous;

    public ChainedEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (o != this) {
            if (o instanceof ChainedEntry) {
                ChainedEntry other = (ChainedEntry) o;
                // Key and value must both be non-null here; a null key or value throws
                // NullPointerException, and hashCode does the same.
                if (this.key.equals(other.key) && value.equals(other.value)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final Object getKey() {
        return key;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final int hashCode() {
        int hashCode = key.hashCode();
        return value.hashCode() ^ hashCode;
    }

    @Override
    public final Object setValue(Object o) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public final String toString() {
        return key + "=" + value;
    }
}
