/*
 * Both branches call layout.b() first, then start a ViewPropertyAnimator on d_3, keep it in w and
 * attach listener x; only the target translationY differs.
 */
package unnamed;

import androidx.appcompat.widget.ActionBarOverlayLayout;

// Slides the action bar back into view (action 0) or moves it up out of view.
public final class BarSlideRunnable implements Runnable {

    public final byte action;
    public final ActionBarOverlayLayout layout;

    public BarSlideRunnable(ActionBarOverlayLayout layout, byte action) {
        this.action = action;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                layout.b();
                layout.w = layout.d_3.animate()
                        .translationY(0.0f)
                        .setListener(layout.x);
                break;
            default:
                layout.b();
                // Moves d_3 up by its height read at run time, e.g. -120 for a 120-pixel-high
                // view.
                layout.w = layout.d_3.animate()
                        .translationY(-layout.d_3.getHeight())
                        .setListener(layout.x);
                break;
        }
    }
}
