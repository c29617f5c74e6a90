/*
 * Abstract base for an unmodifiable, random-access list. The index-based mutators shown here throw
 * UnsupportedOperationException. Equality, hashing, searching and iteration are all built on
 * size() and get(i), which subclasses supply. The static factories copy their input, pass it
 * through AppUtils.requireNonNullArgs and hand the array to construct, which returns the shared
 * empty list for length zero. Serialization goes through writeReplace into a SerializedArray, and
 * readObject refuses direct deserialization.
 */
package unnamed;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends IterableEntry implements List, RandomAccess {
    /**
     * Shared iterator that listIterator returns for every empty list, so iterating an empty list
     * allocates nothing.
     */
    public static final ImmutableListIterator EMPTY = new ImmutableListIterator(0, ImmutableArrayList.EMPTY);

    /**
     * An empty array short-circuits to the shared empty list. Otherwise the array is cloned before
     * the check, so later writes by the caller to objArr don't reach the list.
     */
    public static ImmutableArrayList asImmutableList(Object[] objArr) {
        if (objArr.length == 0) {
            return ImmutableArrayList.EMPTY;
        }
        Object[] objArr2 = (Object[]) objArr.clone();
        AppUtils.requireNonNullArgs(objArr2.length, objArr2);
        return construct(objArr2.length, objArr2);
    }

    @Override // java.util.List
    public final void add(int i, Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.List
    public final boolean addAll(int i, Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final ImmutableList asImmutableList() {
        return this;
    }

    @Override
    public int copyIntoArray(int i, Object[] objArr) {
        int size = size();
        for (int i2 = 0; i2 < size; i2++) {
            objArr[i + i2] = get(i2);
        }
        return i + size;
    }

    @Override // java.util.Collection, java.util.List
    public final boolean contains(Object obj) {
        return indexOf(obj) >= 0;
    }

    @Override // java.util.Collection, java.util.List
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof List)) {
            return false;
        }
        List list = (List) obj;
        int size = size();
        if (size != list.size()) {
            return false;
        }
        // RandomAccess lists are compared by index. Other lists are compared by walking both
        // iterators in step, and because the sizes already match, the loop returns true once both
        // are exhausted unless some element pair differs.
        if (list instanceof RandomAccess) {
            for (int i = 0; i < size; i++) {
                if (!CommonHelpers.objectsEqual(get(i), list.get(i))) {
                    return false;
                }
            }
            return true;
        }
        Iterator it = iterator();
        Iterator it2 = list.iterator();
        do {
            if (!it.hasNext()) {
                return !it2.hasNext();
            }
        } while (it2.hasNext() && CommonHelpers.objectsEqual(it.next(), it2.next()));
        return false;
    }

    @Override
    public final NestedIteratorBase unmodifiableIterator() {
        return listIterator(0);
    }

    @Override // java.util.Collection, java.util.List
    public final int hashCode() {
        int size = size();
        int i = 1;
        for (int i2 = 0; i2 < size; i2++) {
            // Uses the 31-multiplier formula of List.hashCode, so this list hashes the same as any
            // equal List. The double complement leaves the value unchanged. For example, [1, 2]
            // gives (31*1+1)*31+2 = 994.
            i = ~(~((i * 31) + get(i2).hashCode()));
        }
        return i;
    }

    @Override // java.util.List
    public final int indexOf(Object obj) {
        // A null argument returns -1 without scanning, because the scan calls obj.equals on each
        // element.
        if (obj == null) {
            return -1;
        }
        int size = size();
        for (int i = 0; i < size; i++) {
            if (obj.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override // java.util.Collection, java.lang.Iterable
    public Iterator iterator() {
        return listIterator(0);
    }

    @Override // java.util.List
    public final int lastIndexOf(Object obj) {
        if (obj == null) {
            return -1;
        }
        // Scans from the last index down, so the highest matching position is returned.
        for (int size = size() - 1; size >= 0; size--) {
            if (obj.equals(get(size))) {
                return size;
            }
        }
        return -1;
    }

    @Override // java.util.List
    public ListIterator listIterator() {
        return listIterator(0);
    }

    @Override // java.util.List
    public final Object remove(int i) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.List
    public ImmutableList subList(int i, int i2) {
        // After the bounds check, a full-range request returns this list and an empty range
        // returns the shared empty list. Otherwise a view of length i2 - i starting at i is built,
        // so subList(2, 5) covers 3 elements.
        CollectionFilter.checkPositionIndexes(i, i2, size());
        int i3 = i2 - i;
        if (i3 == size()) {
            return this;
        }
        if (i3 == 0) {
            return ImmutableArrayList.EMPTY;
        }
        return new ImmutableSubList(this, i, i3);
    }

    @Override
    public Object writeReplace() {
        // Serializes as a SerializedArray of the elements instead of this object's own state.
        return new SerializedArray(toArray(IterableEntry.EMPTY_ARRAY));
    }

    /**
     * A count of zero returns the shared empty instance; otherwise the array and the count are
     * passed to ImmutableArrayList.
     */
    public static ImmutableArrayList construct(int i, Object[] objArr) {
        if (i == 0) {
            return ImmutableArrayList.EMPTY;
        }
        return new ImmutableArrayList(objArr, i);
    }

    public static ImmutableListBuilder builder() {
        return new ImmutableListBuilder(4);
    }

    public static ImmutableList copyOf(Collection collection) {
        // Plain collections are snapshotted with toArray. Collections from this family are
        // returned as they are, unless they report being a partial view, in which case their
        // elements are copied into a fresh array.
        if (!(collection instanceof IterableEntry)) {
            Object[] array = collection.toArray();
            AppUtils.requireNonNullArgs(array.length, array);
            return construct(array.length, array);
        }
        ImmutableList immutableArrayList = ((IterableEntry) collection).asImmutableList();
        if (immutableArrayList.isPartialView()) {
            Object[] array = immutableArrayList.toArray(IterableEntry.EMPTY_ARRAY);
            return construct(array.length, array);
        }
        return immutableArrayList;
    }

    public static ImmutableArrayList of(Long l, Long l2, Long l3, Long l4, Long l5) {
        Object[] objArr = {l, l2, l3, l4, l5};
        AppUtils.requireNonNullArgs(5, objArr);
        return construct(5, objArr);
    }

    @Override // java.util.List
    public final Object set(int i, Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.List
    public final ImmutableListIterator listIterator(int i) {
        // Requires i to be between 0 and size() inclusive before any iterator is built. An empty
        // list returns the shared EMPTY iterator.
        CollectionFilter.checkPositionIndex(i, size());
        if (isEmpty()) {
            return EMPTY;
        }
        return new ImmutableListIterator(i, this);
    }

    public static ImmutableArrayList of(Object obj, Object obj2) {
        Object[] objArr = {obj, obj2};
        AppUtils.requireNonNullArgs(2, objArr);
        return construct(2, objArr);
    }

    public static ImmutableArrayList sortedCopyOf(ElementOrdering comparator, List list) {
        // getClass forces a NullPointerException up front when the comparator is null.
        comparator.getClass();
        Collection arrayList;
        if (list instanceof Collection) {
            arrayList = (Collection) list;
        } else {
            Iterator it = list.iterator();
            arrayList = new ArrayList();
            it.getClass();
            while (it.hasNext()) {
                arrayList.add(it.next());
            }
        }
        Object[] array = arrayList.toArray();
        AppUtils.requireNonNullArgs(array.length, array);
        // Sorting happens on the copied array, so the input list is left in its order. Arrays.sort
        // on objects is stable, so equal elements keep their relative order.
        Arrays.sort(array, comparator);
        return construct(array.length, array);
    }

    public static ImmutableArrayList of(Object obj) {
        Object[] objArr = {obj};
        AppUtils.requireNonNullArgs(1, objArr);
        return construct(1, objArr);
    }

    private void readObject(ObjectInputStream objectInputStream) throws InvalidObjectException {
        // Rejects direct deserialization, so instances are only rebuilt through the
        // SerializedArray that writeReplace produces.
        throw new InvalidObjectException("Use SerializedForm");
    }
}
