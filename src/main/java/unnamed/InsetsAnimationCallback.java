/*
 * Base class for window-insets animation callbacks. The dispatch mode is fixed at construction and
 * read back with getDispatchMode. Subclasses must implement onStart and onProgress, while
 * onPrepare and onEnd do nothing unless overridden.
 */
package unnamed;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

public abstract class InsetsAnimationCallback {

    /** Dispatch mode values returned by {@link #getDispatchMode()}. */
    public static final int DISPATCH_MODE_STOP = 0;

    /**
     * These two constants are the values a subclass passes to the constructor, though the
     * constructor accepts any int.
     */
    public static final int DISPATCH_MODE_CONTINUE_ON_SUBTREE = 1;

    private final int mDispatchMode;
    WindowInsetsCompat mDispachedInsets;

    public InsetsAnimationCallback(int dispatchMode) {
        mDispatchMode = dispatchMode;
    }

    public final int getDispatchMode() {
        return mDispatchMode;
    }

    public void onPrepare(WindowInsetsAnimationCompat animation) {
    }

    public abstract WindowInsetsCompat onProgress(WindowInsetsCompat insets,
            List runningAnimations);

    public abstract WindowInsetsAnimationCompat.BoundsCompat onStart(WindowInsetsAnimationCompat animation,
            WindowInsetsAnimationCompat.BoundsCompat bounds);

    public void onEnd(WindowInsetsAnimationCompat animation) {
    }
}
