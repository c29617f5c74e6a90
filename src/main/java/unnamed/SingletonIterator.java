/*
 * Iterator over exactly one element, which may be null. The first next() returns the stored value
 * and sets done; any later call goes to UnhandledKeyUtils.noSuchElement() and returns null.
 */
package unnamed;

public final class SingletonIterator extends NestedIteratorBase {
    public boolean done;
    public final Object valueOrNull;

    public SingletonIterator(Object value) {
        this.valueOrNull = value;
    }

    @Override
    public final boolean hasNext() {
        return !this.done;
    }

    @Override
    public final Object next() {
        if (this.done) {
            UnhandledKeyUtils.noSuchElement();
            return null;
        }
        this.done = true;
        return this.valueOrNull;
    }
}
