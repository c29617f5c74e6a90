/*
 * Dismiss listener that forwards each dismissal of its PopupWindow to the owning PopupController's
 * onPopupDismissed.
 */
package unnamed;

import android.widget.PopupWindow;

public final class DismissListener2 implements PopupWindow.OnDismissListener {
    public final PopupController owner;

    public DismissListener2(PopupController popupController) {
        this.owner = popupController;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        this.owner.onPopupDismissed();
    }
}
