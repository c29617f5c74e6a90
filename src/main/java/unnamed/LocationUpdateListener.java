/*
 * Before each draw, stores the anchor and target views' screen positions into the holder's arrays,
 * then calls updatePosition.
 */
package unnamed;

import android.view.ViewTreeObserver;

public final class LocationUpdateListener implements ViewTreeObserver.OnPreDrawListener {
    public final AnchorPositionHolder $tmp0;

    public LocationUpdateListener(AnchorPositionHolder anchorPositionHolder) {
        this.$tmp0 = anchorPositionHolder;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        AnchorPositionHolder anchorPositionHolder = this.$tmp0;
        anchorPositionHolder.anchorView.getLocationOnScreen(anchorPositionHolder.anchorLocation);
        anchorPositionHolder.targetView.getLocationOnScreen(anchorPositionHolder.targetLocation);
        anchorPositionHolder.updatePosition();
        // Returning true lets the pending draw go ahead, and since this runs on every pre-draw,
        // the positions are refreshed each frame.
        return true;
    }
}
