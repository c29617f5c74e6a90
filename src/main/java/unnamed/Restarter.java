/*
 * Attaches a saved-state controller to an owner's lifecycle once, and only while the owner is
 * still in its INITIALIZED state.
 */
package unnamed;

import android.os.Bundle;

import java.util.LinkedHashMap;

public final class Restarter {
    public boolean attached;
    public final SavedStateRegistry controller;
    public boolean defaultEnabled;
    public final LinkedHashMap keyToRestorers;
    public final SavedStateRegistryOwner owner;
    public final PopupRowClickListener onAttached;
    public Bundle restoredState;
    public boolean restored;

    public Restarter(SavedStateRegistryOwner owner, PopupRowClickListener onAttached) {
        this.owner = owner;
        this.onAttached = onAttached;
        this.controller = new SavedStateRegistry((byte) 5);
        this.keyToRestorers = new LinkedHashMap();
        // Restoring starts enabled; keyToRestorers keeps insertion order for registered keys.
        this.defaultEnabled = true;
    }

    /**
     * The checks run in order: a lifecycle past INITIALIZED, or a second call, only logs an error
     * and returns with no side effects. On success onAttached runs before the RestarterObserver is
     * added, and attached is set last.
     */
    public final void attach() {
        if (this.owner.getLifecycle().getCurrentState() != androidx.lifecycle.Lifecycle.State.INITIALIZED) {
            Logger2.logErrorMessage("Restarter must be created only during owner's initialization stage");
            return;
        }
        if (this.attached) {
            Logger2.logErrorMessage("SavedStateRegistry was already attached.");
            return;
        }
        this.onAttached.invoke();
        this.owner.getLifecycle().addObserver(new RestarterObserver((byte) 4, this));
        this.attached = true;
    }
}
