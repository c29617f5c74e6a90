/*
 * Image view that refreshes its outline when the drawable changes while clipping to the outline,
 * and calls a listener when the rotation crosses between sideways (90 or 270 degrees) and any
 * other angle.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class RotatableImageView2 extends android.widget.ImageView {
    public LazyActionRunner rotationListener;

    public RotatableImageView2(Context context) {
        super(context);
    }

    @Override
    public final void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (getClipToOutline()) {
            invalidateOutline();
        }
    }

    @Override
    public final void setRotation(float f) {
        boolean z = true;
        // Normalizes to [0, 360): -90 gives (-90 + 360) % 360 = 270, which counts as sideways.
        float f1 = ((getRotation() % 360.0f) + 360.0f) % 360.0f;
        boolean z2 = f1 == 90.0f || f1 == 270.0f;
        super.setRotation(f);
        float f2 = ((f % 360.0f) + 360.0f) % 360.0f;
        if (f2 != 90.0f && f2 != 270.0f) {
            z = false;
        }
        // No call is made when the sideways state is unchanged or no listener is set.
        if (z2 == z || this.rotationListener == null) {
            return;
        }
        this.rotationListener.invoke();
    }
}
