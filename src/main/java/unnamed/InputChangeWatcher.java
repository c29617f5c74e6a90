/*
 * After each edit to a text field, asks the host to refresh its UI and then calls the host's
 * change callback. Both kind values do the same thing, and the before-change and on-change hooks
 * only read kind.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

public final class InputChangeWatcher implements TextWatcher {
    public final byte kind;
    public final InputHost host;

    public InputChangeWatcher(InputHost inputHost, byte b) {
        this.kind = b;
        this.host = inputHost;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (this.kind) {
            case 0:
                // The UI refresh runs before the change callback is invoked.
                this.host.refreshUi();
                this.host.getOnInputChanged().invoke();
                return;
            default:
                this.host.refreshUi();
                this.host.getOnInputChanged().invoke();
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        byte b = this.kind;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        byte b = this.kind;
    }
}
