/*
 * Flattens a two-level structure by walking the groups in TypeRegistry and then each group's
 * values. It switches to the next group's values iterator once the current one runs dry.
 */
package unnamed;

public final class NestedEnumIterator extends ImmutableIterator {
    public final ImmutableIterator outerIterator = ((ReadOnlyList) TypeRegistry.groups.values()).listIterator(0);
    /**
     * Starts empty, so the first call to next loads the first group's values.
     */
    public ImmutableIterator innerIterator = EmptyIterators.EMPTY;

    public NestedEnumIterator(SourceSpec sourceSpec) {
    }

    @Override
    public final boolean hasNext() {
        return this.innerIterator.hasNext() || this.outerIterator.hasNext();
    }

    @Override
    public final Object next() {
        if (!this.innerIterator.hasNext()) {
            this.innerIterator = ((IterableEntry) this.outerIterator.next()).valuesIterator();
        }
        return this.innerIterator.next();
    }
}
