/*
 * Immutable list over the first size slots of a backing array. It exposes that range through
 * internalArray, internalArrayStart and internalArrayEnd so callers can copy it directly; EMPTY
 * wraps a zero-length array.
 */
package unnamed;

public final class ImmutableArrayList extends ImmutableListBase {

    public static final ImmutableArrayList EMPTY;
    public final transient Object[] elements;
    public final transient int size;

    public ImmutableArrayList(final Object[] elements, final int size) {
        this.elements = elements;
        this.size = size;
    }

    @Override
    public final Object get(final int n) {
        // The index is checked against size rather than the array length, so slots past size
        // cannot be reached; a null slot throws NullPointerException instead of being returned.
        CollectionFilter.checkIndex(n, this.size);
        final Object o = this.elements[n];
        if (o != null) {
            return o;
        }
        throw new NullPointerException();
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final int internalArrayStart() {
        return 0;
    }

    @Override
    public final int internalArrayEnd() {
        return this.size;
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final int copyIntoArray(final int n, final Object[] array) {
        System.arraycopy(this.elements, 0, array, n, this.size);
        // Returns the position just past the copied block: copying 2 elements at offset 3 returns
        // 5.
        return n + this.size;
    }

    @Override
    public Object writeReplace() {
        return super.writeReplace();
    }

    static {
        EMPTY = new ImmutableArrayList(new Object[0], 0);
    }
}
