/*
 * Keeps a shared AtomicBoolean set to whether the IME is currently controllable, updating it on
 * each controllable-insets change. Because the boolean is atomic, another thread can read the
 * newest value without locking.
 */
package unnamed;

import android.view.WindowInsetsController;

import java.util.concurrent.atomic.AtomicBoolean;

public final class InsetsVisibilityListener implements WindowInsetsController.OnControllableInsetsChangedListener {
    public final AtomicBoolean flag;

    public InsetsVisibilityListener(AtomicBoolean atomicBoolean) {
        this.flag = atomicBoolean;
    }

    @Override
    public final void onControllableInsetsChanged(WindowInsetsController insetsController, int typeMask) {
        // 8 is the IME inset type
        this.flag.set((typeMask & 8) != 0);
    }
}
