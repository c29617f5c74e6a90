/*
 * Invisible, zero-size view that only carries guide positions in its GuidelineLayoutParams. The
 * constructor hides it with GONE through super, because the overridden setVisibility ignores every
 * later call. draw renders nothing, and onMeasure always reports 0 by 0.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public final class GuidelineView extends View {
    public GuidelineView(Context context) {
        super(context);
        super.setVisibility(8);
    }

    @Override
    public final void draw(Canvas canvas) {
    }

    @Override
    public final void onMeasure(int i, int i2) {
        setMeasuredDimension(0, 0);
    }

    @Override
    public void setVisibility(int i) {
    }

    public void setGuidelineBegin(int i) {
        // Throws ClassCastException unless the parent supplied GuidelineLayoutParams;
        // setLayoutParams re-applies them so a new layout is requested.
        GuidelineLayoutParams guidelineLayoutParams = (GuidelineLayoutParams) getLayoutParams();
        guidelineLayoutParams.guideBegin = i;
        setLayoutParams(guidelineLayoutParams);
    }

    public void setGuidelineEnd(int i) {
        GuidelineLayoutParams guidelineLayoutParams = (GuidelineLayoutParams) getLayoutParams();
        guidelineLayoutParams.guideEnd = i;
        setLayoutParams(guidelineLayoutParams);
    }

    public void setGuidelinePercent(float f) {
        GuidelineLayoutParams guidelineLayoutParams = (GuidelineLayoutParams) getLayoutParams();
        guidelineLayoutParams.guidePercent = f;
        setLayoutParams(guidelineLayoutParams);
    }
}
