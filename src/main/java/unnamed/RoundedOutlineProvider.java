package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.selrotec.NativeLabListActivity;

/**
 * Clips a view to a rounded rectangle covering its full size. Type 0 uses a 4dp corner radius and
 * any other type uses 16dp.
 */
public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final byte type;
    public final NativeLabListActivity owner;

    public RoundedOutlineProvider(NativeLabListActivity nativeLabListActivity, byte type) {
        this.type = type;
        this.owner = nativeLabListActivity;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        switch (this.type) {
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
