/*
 * Click handler for the My Orders dialog buttons: every kind clears the activity's dialogVisible
 * and loginPromptShown flags, and kind 0 then opens the login screen.
 */
package unnamed;

import android.content.DialogInterface;

import com.selrotec.NativeMyOrdersActivity;

public final class MyOrdersDialogListener implements DialogInterface.OnClickListener {
    public final NativeMyOrdersActivity activity;
    public final byte kind;

    public MyOrdersDialogListener(NativeMyOrdersActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                this.activity.dialogVisible = false;
                this.activity.loginPromptShown = false;
                // The flags are cleared first, so they are already reset when openLogin runs.
                this.activity.openLogin();
                return;
            default:
                this.activity.dialogVisible = false;
                this.activity.loginPromptShown = false;
                return;
        }
    }
}
