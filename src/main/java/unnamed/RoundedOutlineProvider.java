package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.selrotec.NativeLabListActivity;

/**
 * Clips a view to a rounded rectangle covering its full size. Type 0 uses a 4dp corner radius, type
 * 8 the given pixel radius, and any other type 16dp.
 */
public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final byte type;
    public final NativeLabListActivity owner;
    public final float radius;

    public RoundedOutlineProvider(NativeLabListActivity nativeLabListActivity, byte type) {
        this.type = type;
        this.owner = nativeLabListActivity;
        this.radius = 0.0f;
    }

    /** Type 8: a fixed corner radius in pixels. */
    public RoundedOutlineProvider(float radius, int type) {
        this.type = (byte) type;
        this.owner = null;
        this.radius = radius;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        switch (this.type) {
            case 8:
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), this.radius);
                return;
            case 0:
                int width = DrawableFactory.widthOf(view, outline);
                int height = view.getHeight();
                int flags = NativeLabListActivity.NO_FLAGS;
                // The radius is converted to pixels through the owner activity, so the owner's
                // density applies.
                outline.setRoundRect(0, 0, width, height, this.owner.dpToPx(4.0f));
                return;
            default:
                int outlineWidth = DrawableFactory.widthOf(view, outline);
                int outlineHeight = view.getHeight();
                int outlineFlags = NativeLabListActivity.NO_FLAGS;
                outline.setRoundRect(0, 0, outlineWidth, outlineHeight, this.owner.dpToPx(16.0f));
                return;
        }
    }
}
