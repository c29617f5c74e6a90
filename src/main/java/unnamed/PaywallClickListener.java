/*
 * Click handler for the paywall screen. Kind 0 closes the activity, and any other kind starts a
 * purchase. The purchase runs only when products are loaded, a product id is selected, and no
 * purchase or payment confirmation is already under way. A user who is not logged in is sent to
 * login instead.
 */
package unnamed;

import android.view.View;

import com.selrotec.NativePaywallActivity;

import java.util.Collection;

public final class PaywallClickListener implements View.OnClickListener {
    public final NativePaywallActivity activity;

    public final byte kind;

    public PaywallClickListener(NativePaywallActivity nativePaywallActivity, byte b) {
        this.kind = b;
        this.activity = nativePaywallActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        byte b = this.kind;
        NativePaywallActivity nativePaywallActivity = this.activity;
        switch (b) {
            case 0:
                int i = NativePaywallActivity.DEFAULT_ZERO;
                nativePaywallActivity.finish();
                break;
            default:
                int i2 = NativePaywallActivity.DEFAULT_ZERO;
                if (!((Collection) nativePaywallActivity.products).isEmpty() && nativePaywallActivity.selectedProductId.length() > 0 && !nativePaywallActivity.processing && !nativePaywallActivity.confirmingPayment) {
                    if (!nativePaywallActivity.loggedIn) {
                        nativePaywallActivity.openLogin();
                        break;
                    } else {
                        // processing is set and the UI refreshed before the coroutine is launched,
                        // so a second click runs into the processing guard above and is ignored.
                        nativePaywallActivity.processing = true;
                        nativePaywallActivity.refreshUi();
                        CoroutineBuilders.async(ActivityScopes.lifecycleScope(nativePaywallActivity), null, null, new PaywallPurchaseLambda(nativePaywallActivity, null), 3);
                        break;
                    }
                }
                break;
        }
    }
}
