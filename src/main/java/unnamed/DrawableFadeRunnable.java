/*
 * Deferred step that reapplies a drawable at a given alpha to a photo view holder, but only while
 * that holder is still bound and still showing the same drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class DrawableFadeRunnable implements Runnable {
    public final float alpha;

    public final Drawable drawable;

    public final PhotoViewHolder2 owner;
    public final View view;

    public DrawableFadeRunnable(View view, PhotoViewHolder2 photoViewHolder2, Drawable drawable, float f) {
        this.view = view;
        this.owner = photoViewHolder2;
        this.drawable = drawable;
        this.alpha = f;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PhotoViewHolder2 photoViewHolder2 = this.owner;
        // Both checks guard against a stale post: if the target was cleared or the image view now
        // holds another drawable, the run does nothing.
        if (photoViewHolder2.target != null && photoViewHolder2.imageView.getDrawable() == this.drawable) {
            photoViewHolder2.applyDrawable(this.drawable, this.alpha);
        }
    }
}
