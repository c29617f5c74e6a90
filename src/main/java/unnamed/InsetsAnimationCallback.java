package unnamed;

import java.util.List;

/**
 * Callbacks for window inset animations; the dispatch mode is fixed at construction.
 */
public abstract class InsetsAnimationCallback {

    /** Dispatch mode values returned by {@link #getDispatchMode()}. */
    public static final int DISPATCH_MODE_STOP = 0;

    public static final int DISPATCH_MODE_CONTINUE_ON_SUBTREE = 1;

    private final int mDispatchMode;
    WindowInsetsCompat mDispachedInsets;

    public InsetsAnimationCallback(int dispatchMode) {
        mDispatchMode = dispatchMode;
    }

    public final int getDispatchMode() {
        return mDispatchMode;
    }

    /**
     * Empty default; override only when preparation is needed.
     */
    public void onPrepare(InsetsAnimation animation) {
    }

    /**
     * Subclasses must return the insets to apply for this progress step.
     */
    public abstract WindowInsetsCompat onProgress(WindowInsetsCompat insets,
            List runningAnimations);

    public abstract InsetsAnimationBounds onStart(InsetsAnimation animation,
            InsetsAnimationBounds bounds);

    public void onEnd(InsetsAnimation animation) {
    }
}
