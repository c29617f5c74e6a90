/*
 * Collection view over a SourceSpec: membership and iteration go to the spec, while copyInto fills
 * an array from every entry in Registry.entries.
 */
package unnamed;

import java.util.Iterator;

public final class SourceSpecCollection extends IterableEntry {
    /**
     * Transient, so default serialization skips it.
     */
    public final transient SourceSpec spec;

    public SourceSpecCollection(SourceSpec sourceSpec) {
        this.spec = sourceSpec;
    }

    @Override // unnamed.IterableEntry
    public final int copyInto(int i, Object[] objArr) {
        // Each entry receives the index returned by the previous one, starting from the caller's
        // i, and the index returned by the last entry becomes the result.
        ReadOnlyListIterator it = ((ReadOnlyList) Registry.entries.values()).listIterator(0);
        while (it.hasNext()) {
            i = ((IterableEntry) it.next()).copyInto(i, objArr);
        }
        return i;
    }

    @Override // unnamed.IterableEntry, java.util.Collection
    public final boolean contains(Object obj) {
        return this.spec.contains(obj);
    }

    @Override // unnamed.IterableEntry
    public final NestedIteratorBase newIterator() {
        return new NestedEnumIterator(this.spec);
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return newIterator();
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final int size() {
        return 0;
    }

    @Override
    public Object writeReplace() {
        return super.writeReplace();
    }
}
