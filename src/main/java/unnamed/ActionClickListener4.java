/*
 * Click listener that uses a fixed action byte to pick one of three HomeRollListView callbacks.
 */
package unnamed;

import android.view.View;

public final class ActionClickListener4 implements View.OnClickListener {
    public final byte action;
    public final HomeRollListView target;

    public ActionClickListener4(HomeRollListView homeRollListView, byte b) {
        this.action = b;
        this.target = homeRollListView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.target.onShowPaywall.invoke();
                return;
            case 1:
                this.target.onCreateClick();
                return;
            // Any action other than 0 or 1, not just 2, falls through to the login-required
            // callback.
            default:
                this.target.getOnLoginRequired().invoke();
                return;
        }
    }
}
