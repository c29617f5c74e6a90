/*
 * A List marked RandomAccess that adds skip, which yields another IndexedList from a count.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public interface IndexedList extends List, RandomAccess {
    IndexedList skip(int count);
}
