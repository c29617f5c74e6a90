/*
 * Holds stores in a LinkedHashMap keyed by String. onCleared calls a() on each value in insertion
 * order and then empties the map, and toString prints the identity hash and the keys.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.UInt;
import kotlin.text.UStringsKt;

public final class NavControllerViewModel extends BaseViewModel
{
    public final LinkedHashMap stores;

    public NavControllerViewModel() {
        this.stores = new LinkedHashMap();
    }

    @Override
    public final void onCleared() {
        // The map is cleared only after every call returns, so an exception midway leaves all
        // entries in place.
        final LinkedHashMap stores = this.stores;
        final Iterator iterator = stores.values().iterator();
        while (iterator.hasNext()) {
            ((ex3)iterator.next()).a();
        }
        stores.clear();
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("NavControllerViewModel");
        final String s = "{";
        sb.append(s);
        // The identity hash is printed as unsigned hexadecimal, so it never shows a minus sign.
        sb.append(UStringsKt.toString_V7xB4Y4(UInt.constructor_impl(System.identityHashCode(this)), 16));
        sb.append("} ViewModelStores (");
        final Iterator iterator = stores.keySet().iterator();
        while (iterator.hasNext()) {
            sb.append((String)iterator.next());
            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append(')');
        return sb.toString();
    }
}
