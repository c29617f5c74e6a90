/*
 * When the popup is dismissed, detaches the popup's global layout listener from the anchor view's
 * tree observer, so the layout callback stops firing once the popup is gone.
 */
package unnamed;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final MenuPopup owner;

    public final PopupLayoutListener layoutListener;

    public PopupDismissListener(MenuPopup menuPopup, PopupLayoutListener popupLayoutListener) {
        this.owner = menuPopup;
        this.layoutListener = popupLayoutListener;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        MenuPopup menuPopup = this.owner;
        ViewTreeObserver viewTreeObserver = menuPopup.anchorView.getViewTreeObserver();
        // If the anchor view has no observer, nothing is removed.
        if (viewTreeObserver != null) {
            viewTreeObserver.removeGlobalOnLayoutListener(this.layoutListener);
        }
    }
}
