/*
 * Saved-state provider that registers itself under the "androidx.savedstate.Restarter" key as soon
 * as it is built. Each save produces a Bundle whose only entry is the "classes_to_restore" string
 * list, taken from a set that keeps insertion order and drops duplicates.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class SavedStateRestorerProvider implements StateSnapshotProvider {
    public final LinkedHashSet restoredClasses = new LinkedHashSet();

    public SavedStateRestorerProvider(StateRegistry stateRegistry) {
        stateRegistry.registerProvider("androidx.savedstate.Restarter", this);
    }

    @Override
    public final Bundle saveState() {
        // Starting from an empty map means no pairs reach the bundle, so it holds nothing before
        // the class list is added.
        Map map = MapsKt.emptyMap();
        Pair[] pairs;
        if (map.isEmpty()) {
            pairs = new Pair[0];
        } else {
            ArrayList list = new ArrayList(map.size());
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                BundlePairs.addPair(entry, (String) entry.getKey(), list);
            }
            pairs = (Pair[]) list.toArray(new Pair[0]);
        }
        Bundle d = BundleFactory.bundleOf(Arrays.copyOf(pairs, pairs.length));
        // toList copies the set at save time, in insertion order.
        SelrotecUtils4.putStringList(d, "classes_to_restore", CollectionsKt.toList(this.restoredClasses));
        return d;
    }
}
