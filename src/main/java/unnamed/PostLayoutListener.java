/*
 * One-shot layout listener: on the first layout change while attached, it unregisters itself and
 * takes and clears the holder's pending Log2. It then posts a UuidRunnable for that value on the
 * host overlay's next animation frame.
 */
package unnamed;

import android.view.View;

public final class PostLayoutListener implements View.OnLayoutChangeListener
{
    public final BundleSerializer holder;
    public final AnimationRunner2 runner;

    public PostLayoutListener(BundleSerializer bundleSerializer, AnimationRunner2 animationRunner2) {
        this.holder = bundleSerializer;
        this.runner = animationRunner2;
    }

    @Override
    public final void onLayoutChange(View view, int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        view.getClass();
        // Changes seen while detached are ignored, and the listener stays registered.
        if (view.isAttachedToWindow()) {
            view.removeOnLayoutChangeListener(this);
            BundleSerializer bundleSerializer = this.holder;
            Log2 log2 = (Log2)bundleSerializer.pending;
            // With nothing pending, the listener has still been removed.
            if (log2 == null) {
                return;
            }
            bundleSerializer.pending = null;
            AnimationRunner2 animationRunner2 = this.runner;
            ((WebPayHelper)animationRunner2.host).getOverlay().postOnAnimation(new UuidRunnable(animationRunner2, log2, (byte)23));
        }
    }
}
