/*
 * Mutable holder for a view transition's cancel and animating flags, its start and end states, and
 * its source and target containers.
 */
package unnamed;

import android.view.ViewGroup;

public final class ViewTransitionState {
    public boolean isCancelled;
    public boolean isAnimating;
    public int startState;
    public int endState;
    public ViewGroup sourceContainer;
    public ViewGroup targetContainer;
}
