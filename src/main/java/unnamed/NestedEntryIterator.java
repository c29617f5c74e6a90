/*
 * Flattens the static WorkerProviderMap.providers map, whose values are iterable groups, into
 * single key/value pairs. For each map entry it walks that entry's values, yielding an lb1 built
 * from the entry's key and each value in turn.
 */
package unnamed;

import java.util.Map;
import java.util.Objects;

public final class NestedEntryIterator extends NestedIteratorBase {
    public Object currentKey = null;
    public NestedIteratorBase valueIterator = EmptyIterators.EMPTY;
    public final NestedIteratorBase entryIterator = WorkerProviderMap.providers.entrySet().unmodifiableIterator();

    public NestedEntryIterator(EntrySource source) {}

    @Override // java.util.Iterator
    public boolean hasNext() {
        return this.valueIterator.hasNext() || this.entryIterator.hasNext();
    }

    @Override // java.util.Iterator
    public Object next() {
        // Moves to the next map entry only once the current group is used up; the initial empty
        // iterator makes the first call load the first entry.
        if (!this.valueIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) this.entryIterator.next();
            this.currentKey = entry.getKey();
            this.valueIterator = ((IterableEntry) entry.getValue()).unmodifiableIterator();
        }
        Object obj = this.currentKey;
        Objects.requireNonNull(obj);
        return new lb1(obj, this.valueIterator.next());
    }
}
