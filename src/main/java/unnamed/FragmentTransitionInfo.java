/*
 * Gathers, for one fragment operation, the transition to run, whether it may overlap, and an
 * optional shared-element transition. It also picks the backend that can play a given transition
 * object. The constructor reads the state from operation.a and the fragment from operation.c.
 * State 2 selects the enter-side getters; any other state selects the exit side. wrapTransition
 * maps a transition to the framework or the AndroidX backend, or throws.
 */
package unnamed;

import android.transition.Transition;

import androidx.fragment.app.Fragment;

public final class FragmentTransitionInfo extends androidx.fragment.app.e {
    public final Object transition;
    public final boolean allowOverlap;
    public final Object sharedElementTransition;

    public FragmentTransitionInfo(androidx.fragment.app.u operation, OperationSignal signal, boolean returning, boolean withSharedElements) {
        super(operation, signal);
        boolean isLollipop;
        Object sharedTransition;
        int state = operation.a;
        Fragment fragment = operation.c;
        // In state 2, returning picks the reenter transition and its return-overlap flag;
        // otherwise it picks the enter transition and its enter-overlap flag.
        if (state == 2) {
            this.transition = returning ? fragment.getReenterTransition() : fragment.getEnterTransition();
            if (returning) {
                isLollipop = fragment.getAllowReturnTransitionOverlap();
            } else {
                isLollipop = fragment.getAllowEnterTransitionOverlap();
            }
        } else {
            this.transition = returning ? fragment.getReturnTransition() : fragment.getExitTransition();
            // For every state other than 2, overlap is allowed regardless of the fragment's
            // settings.
            isLollipop = true;
        }
        this.allowOverlap = isLollipop;
        // A shared-element transition is taken only when requested; returning picks the return
        // variant over the enter variant.
        if (withSharedElements) {
            if (returning) {
                sharedTransition = fragment.getSharedElementReturnTransition();
            } else {
                sharedTransition = fragment.getSharedElementEnterTransition();
            }
        } else {
            sharedTransition = null;
        }
        this.sharedElementTransition = sharedTransition;
    }

    public final TransitionBackend wrapTransition(Object transition) {
        TransitionBackend backend;
        // A null transition yields a null backend rather than an error.
        if (transition == null) {
            return null;
        }
        FrameworkTransitionBackend framework = TransitionBackends.frameworkImpl;
        // Framework Transition instances go straight to the framework backend, without consulting
        // the AndroidX one.
        if (transition instanceof Transition) {
            return framework;
        }
        backend = TransitionBackends.androidxImpl;
        // Any other object needs an AndroidX backend that exists and accepts it. Otherwise the
        // exception names both the transition and the fragment.
        if (backend == null || !backend.canHandle(transition)) {
            throw new IllegalArgumentException("Transition " + transition + " for fragment " + this.a.c + " is not a valid framework Transition or AndroidX Transition");
        }
        return backend;
    }
}
