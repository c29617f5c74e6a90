/*
 * Runnable that does one of two jobs, chosen by a class id that the constructor used sets. Id 1,
 * built from a manager and a transition, applies the transition through the manager and remembers
 * that it did. Id 0, built from two entries of type u and a flag, reads the enter transition
 * callback of the fragment held by one of the two entries. The first and second fields hold
 * differently typed objects for each job, so run casts them back according to the id; a mismatched
 * id would fail on the cast.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.u;

public final class FragmentTransitionRunner implements Runnable {
    public final byte classId;
    public final Object first;
    public final Object second;
    /**
     * For id 0 it picks the second entry's fragment when true; for id 1 it records that the
     * transition was already applied.
     */
    public boolean flag;

    public FragmentTransitionRunner(FragmentTransitionManager manager, FragmentTransition transition) {
        this.classId = (byte) 1;
        this.first = manager;
        this.second = transition;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.classId) {
            case 0:
                Object firstEntry = this.first;
                Fragment fragment = ((u) firstEntry).c;
                final Fragment otherFragment = ((u) this.second).c;
                boolean useSecond = this.flag;
                TransitionImplementation transitionImpl = TransitionHelper.defaultImpl;
                // Queries the enter transition callback of the chosen fragment.
                if (useSecond) {
                    otherFragment.getEnterTransitionCallback();
                } else {
                    fragment.getEnterTransitionCallback();
                }
                return;
            default:
                FragmentTransitionManager fragmentTransitionManager = (FragmentTransitionManager) this.first;
                FragmentTransition fragmentTransition = (FragmentTransition) this.second;
                // Applies the transition at most once.
                if (!this.flag) {
                    // The flag is set only after apply returns, so if apply throws, a later run
                    // tries again.
                    fragmentTransitionManager.apply(fragmentTransition);
                    this.flag = true;
                    return;
                }
                return;
        }
    }

    /**
     * Sets id 0; when the flag is true, run reads the second entry's fragment instead of the
     * first.
     */
    public FragmentTransitionRunner(u firstEntry, u secondEntry, boolean flag, IndexedMap indexedMap) {
        this.classId = (byte) 0;
        this.first = firstEntry;
        this.second = secondEntry;
        this.flag = flag;
    }
}
