/*
 * Holds an action that runIfEnabled invokes only while enabled is true; action must be non-null
 * whenever enabled is set.
 */
package unnamed;

import android.view.ViewGroup;

import kotlin.jvm.functions.Function0;

public final class DeferredViewAction {
    public Function0 action;
    public boolean enabled;
    public ViewGroup container;

    public final void runIfEnabled() {
        if (enabled) {
            action.invoke();
        }
    }
}
