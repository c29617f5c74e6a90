/*
 * Forwards each attachFragment call to the stored object's onAttachFragment with the same
 * argument, adding no checks of its own.
 */
package unnamed;

public final class FragmentAttachListener implements FragmentAttachListenerType {
    public final androidx.fragment.app.k fragmentManager;

    public FragmentAttachListener(androidx.fragment.app.k fragment) {
        this.fragmentManager = fragment;
    }

    @Override
    public final void attachFragment(androidx.fragment.app.k fragment) {
        this.fragmentManager.onAttachFragment(fragment);
    }
}
