/*
 * Click listener that forwards each click to the clickAction callback of the adapter given at
 * construction, without using the clicked view itself.
 */
package unnamed;

import android.view.View;

public final class ClickActionHolder implements View.OnClickListener {
    public final byte classId;
    public final PhotoGridAdapter2 target;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Both kinds of holder run the same callback.
        switch (this.classId) {
            case 0:
                this.target.clickAction.invoke();
                return;
            default:
                this.target.clickAction.invoke();
                return;
        }
    }

    /**
     * clickAction is read from the adapter at click time, not captured here, so the callback that
     * runs is whatever the adapter holds at that moment.
     */
    public ClickActionHolder(PhotoGridAdapter2 photoGridAdapter2, byte classId) {
        this.classId = classId;
        this.target = photoGridAdapter2;
    }
}
