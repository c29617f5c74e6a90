/*
 * Touch-forwarding handler that ties drag-to-open gestures to a menu bar popup, in one of two
 * modes fixed by the constructor. Kind 0 serves an action item view and its action-button popup,
 * and kind 1 serves an overflow button and the presenter's overflow popup. The popup,
 * startForwarding and stopForwarding overrides of ForwardingTouchHandler each switch on kind to
 * reach the matching presenter.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;

public final class MenuItemWrapper extends ForwardingTouchHandler {
    public final byte kind;
    public final View host;

    /**
     * Overflow mode: host is the button whose presenter is used, while source is handed to the
     * superclass.
     */
    public MenuItemWrapper(OverflowButton button, OverflowButton source) {
        kind = 1;
        host = button;
        super(source);
    }

    public MenuItemWrapper(ActionMenuItemView view) {
        kind = 0;
        host = view;
        super(view);
    }

    @Override
    public final ShowablePopup popup() {
        byte kind = this.kind;
        MenuPopup result = null;
        View host = this.host;
        switch (kind) {
            // A null at either lookup step yields null, which means there is no popup to forward
            // to.
            case 0:
                {
                    PopupCallbackBase callback = ((ActionMenuItemView) host).m;
                    if (callback != null) {
                        PopupHelper helper = ((ActionItemPopupCallback) callback).presenter.actionButtonPopup;
                        if (helper != null) {
                            result = helper.getPopup();
                        }
                    }
                    return result;
                }
            default:
                {
                    PopupHelper overflow = ((OverflowButton) host).presenter.overflowPopup;
                    return overflow != null ? overflow.getPopup() : result;
                }
        }
    }

    @Override
    public final boolean startForwarding() {
        byte kind = this.kind;
        boolean started = true;
        View host = this.host;
        switch (kind) {
            case 0:
                {
                    ActionMenuItemView view = (ActionMenuItemView) host;
                    ItemInvoker invoker = view.k;
                    // Forwarding counts as started only when an ItemInvoker is present, it accepts
                    // the item, and a popup is showing afterwards; otherwise false is returned.
                    if (invoker != null && invoker.invokeItem(view.h)) {
                        ShowablePopup shown = popup();
                        if (shown != null && shown.isShowing()) {
                            return started;
                        }
                    }
                    return false;
                }
            default:
                {
                    ((OverflowButton) host).presenter.showOverflowMenu();
                    // Overflow mode always reports forwarding as started once showOverflowMenu has
                    // been requested.
                    return true;
                }
        }
    }

    @Override
    public boolean stopForwarding() {
        switch (this.kind) {
            case 1:
                {
                    MenuBarPresenter presenter = ((OverflowButton) host).presenter;
                    boolean stopped;
                    // A pending open request keeps the overflow menu from being hidden.
                    if (presenter.pendingOpen != null) {
                        stopped = false;
                    } else {
                        presenter.hideOverflowMenu();
                        stopped = true;
                    }
                    return stopped;
                }
            default:
                // Action item mode keeps the stop behaviour of the base class.
                return super.stopForwarding();
        }
    }
}
