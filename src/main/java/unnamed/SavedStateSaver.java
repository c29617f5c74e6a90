/*
 * Saves and restores per-key saved-state bundles for a set of lazily created handles. restoreState
 * reads the bundle stored in the registry under a fixed key once and keeps it in restoredState.
 * saveState merges that bundle with each handle's current non-empty bundle. saveState then clears
 * the restored flag, so the next restoreState reads the registry again.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class SavedStateSaver implements SavedStateProvider {
    /**
     * Guards restoreState, so repeated calls between saves do nothing.
     */
    public boolean restored;
    public Bundle restoredState;
    public final SavedStateRegistry registry;
    public final Lazy handles;

    public SavedStateSaver(SavedStateRegistry savedStateRegistry, ViewModelStoreOwnerRef viewModelStoreOwnerRef) {
        // getClass on null throws NullPointerException, so a null registry fails here rather than
        // on later use.
        savedStateRegistry.getClass();
        this.registry = savedStateRegistry;
        // Created on the first getValue, which restoreState forces and saveState relies on.
        this.handles = LazyKt.lazy(new PopupRowClickListener((byte) 9, viewModelStoreOwnerRef));
    }

    @Override
    public final Bundle saveState() {
        Map initialState = MapsKt.emptyMap();
        Pair[] pairArr;
        if (initialState.isEmpty()) {
            pairArr = new Pair[0];
        } else {
            ArrayList list = new ArrayList<>(initialState.size());
            for (Map.Entry entry : (Set<Map.Entry>) initialState.entrySet()) {
                EntryPairs.append(entry, (String) entry.getKey(), list);
            }
            pairArr = (Pair[]) list.toArray(new Pair[0]);
        }
        // Starts from a bundle built from the pair array; the restored state is copied in next.
        Bundle saved = BundleFactory.d(Arrays.copyOf(pairArr, pairArr.length));
        Bundle map = this.restoredState;
        if (map != null) {
            // Restored entries are carried over, so keys with no live handle still survive a save.
            saved.putAll(map);
        }
        // Each handle's bundle replaces any restored entry with the same key; an empty bundle is
        // skipped and leaves the restored one in place.
        for (Map.Entry map2 : (Set<Map.Entry>) ((LinkedMapHolder) this.handles.getValue()).map.entrySet()) {
            String str = (String) map2.getKey();
            Bundle save = ((BundleSaver) ((SavedHandle) map2.getValue()).saver.provider).save();
            if (!save.isEmpty()) {
                str.getClass();
                saved.putBundle(str, save);
            }
        }
        // Clearing the flag lets the next restoreState read the registry again.
        this.restored = false;
        return saved;
    }

    public final void restoreState() {
        if (!this.restored) {
            // Fetches the registry entry for this provider's key; the null check below covers the
            // case where nothing was stored.
            Bundle map = this.registry.a("androidx.lifecycle.internal.SavedStateHandlesProvider");
            Map initialState = MapsKt.emptyMap();
            Pair[] pairArr;
            if (initialState.isEmpty()) {
                pairArr = new Pair[0];
            } else {
                ArrayList list = new ArrayList<>(initialState.size());
                for (Map.Entry entry : (Set<Map.Entry>) initialState.entrySet()) {
                    EntryPairs.append(entry, (String) entry.getKey(), list);
                }
                pairArr = (Pair[]) list.toArray(new Pair[0]);
            }
            Bundle saved = BundleFactory.d(Arrays.copyOf(pairArr, pairArr.length));
            Bundle map2 = this.restoredState;
            if (map2 != null) {
                saved.putAll(map2);
            }
            // Applied after the previous restoredState, so registry values win on duplicate keys.
            if (map != null) {
                saved.putAll(map);
            }
            this.restoredState = saved;
            this.restored = true;
            // Forces the lazy handles holder to be created.
            LinkedMapHolder linkedMapHolder = (LinkedMapHolder) this.handles.getValue();
        }
    }
}
