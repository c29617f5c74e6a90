/*
 * Holds the property values captured for one view, plus a list of target ids. Equality requires
 * the same View instance and equal value maps, and the hash combines the two; toString prints the
 * view and then each key-value pair on its own line.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class TransitionValues {
    public final HashMap values = new HashMap();
    public final ArrayList targetIds = new ArrayList();
    public final View view;

    public TransitionValues(View view) {
        this.view = view;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof TransitionValues) {
            TransitionValues transitionValues = (TransitionValues) obj;
            if (this.view == transitionValues.view && this.values.equals(transitionValues.values)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.values.hashCode() + (this.view.hashCode() * 31);
    }

    @Override
    public final String toString() {
        String str = RegexUtil.joinBuilder("TransitionValues@" + Integer.toHexString(hashCode()) + ":\n", "    view = ").append(this.view).append("\n").toString().concat("    values:");
        for (String key : (Set<String>) this.values.keySet()) {
            // The first entry follows "    values:" with no line break before it, and the key
            // order follows HashMap iteration, which is not fixed.
            str = new StringBuilder(str).append("    ").append(key).append(": ").append(this.values.get(key)).append("\n").toString();
        }
        return str;
    }
}
