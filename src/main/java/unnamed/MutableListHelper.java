package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MutableListHelper extends ProtoListBase {
    /**
     * The class of the wrapper returned by Collections.unmodifiableList, used to recognise
     * read-only lists by their exact class.
     */
    public static final Class unmodifiableListClass = Collections.unmodifiableList(Collections.EMPTY_LIST).getClass();

    /**
     * Returns the list stored at the given field offset of the object, replacing an empty or read-only
     * list with a mutable one that has room for the extra capacity.
     */
    @SuppressWarnings("unchecked")
    public static List mutableCopyOf(int capacity, long offset, Object message) {
        List list = (List) UnsafeAccessor.getField(offset, message);
        // An empty list is always replaced, whatever its mutability, with a new list sized to the
        // requested capacity.
        if (list.isEmpty()) {
            if (list instanceof LazyStringList) {
                list = new LazyStringArrayList(capacity);
            } else if (list instanceof RandomAccessMarker && list instanceof IndexedList) {
                list = ((IndexedList) list).skip(capacity);
            } else {
                list = new ArrayList<>(capacity);
            }
            // The new list is written back to the field so later reads of the message see it.
            UnsafeAccessor.putField(message, list, offset);
        } else {
            if (unmodifiableListClass.isAssignableFrom(list.getClass())) {
                // The copy gets room for the current items plus the extra capacity; for example, 3
                // items and capacity 5 give 8.
                ArrayList newList = new ArrayList<>(list.size() + capacity);
                newList.addAll(list);
                list = newList;
                UnsafeAccessor.putField(message, list, offset);
            } else if (list instanceof LazyListView) {
                LazyListView view = (LazyListView) list;
                LazyStringArrayList newList = new LazyStringArrayList(view.items.size() + capacity);
                newList.addAll(view);
                list = newList;
                UnsafeAccessor.putField(message, list, offset);
            } else if (list instanceof RandomAccessMarker && list instanceof IndexedList) {
                // A read-only list is replaced by a mutable copy with the extra capacity
                if (!((MutabilityAware) ((IndexedList) list)).isMutable) {
                    list = ((IndexedList) list).skip(list.size() + capacity);
                    UnsafeAccessor.putField(message, list, offset);
                }
            }
        }
        // A mutable non-empty list is returned as is, and the field is left untouched.
        return list;
    }
}
