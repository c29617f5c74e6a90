/*
 * AbstractSet base whose removeAll picks the cheaper of two removal strategies and whose retainAll
 * defers to AbstractSet.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class MultisetBackedSet extends AbstractSet {
    @Override
    public boolean removeAll(Collection elementsToRemove) {
        // A CountedCollection is reduced to its element set, so each distinct element is handled
        // once, however many times it is counted.
        if (elementsToRemove instanceof CountedCollection) {
            elementsToRemove = ((CountedCollection) elementsToRemove).elementSet();
        }
        boolean changed = false;
        // When the argument is a Set larger than this set, the code walks this set and asks the
        // argument instead. For example, 3 elements checked against a 100-element set costs 3
        // contains calls rather than 100 removes. Otherwise each argument element is removed in
        // turn.
        if (elementsToRemove instanceof Set && elementsToRemove.size() > size()) {
            Iterator it = iterator();
            while (it.hasNext()) {
                if (elementsToRemove.contains(it.next())) {
                    it.remove();
                    changed = true;
                }
            }
            return changed;
        }
        for (Object element : elementsToRemove) {
            changed |= remove(element);
        }
        return changed;
    }

    @Override
    public boolean retainAll(Collection collection) {
        return super.retainAll((Collection) collection);
    }
}
