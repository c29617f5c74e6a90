/*
 * Routes clicks from several LensPickerView controls through one listener class, with the variant
 * picking the action. 0 reloads, and 1 hides the keyboard and closes. 2 clears the search text and
 * query and refreshes results, and any other value reports a pick of (null, null) before hiding
 * the keyboard and closing.
 */
package unnamed;

import android.view.View;

public final class ClickDispatcher2
        implements View.OnClickListener {
    public final byte variant;
    public final LensPickerView INSTANCE;

    public ClickDispatcher2(LensPickerView lensPickerView, byte variant) {
        this.variant = variant;
        this.INSTANCE = lensPickerView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0: {
                this.INSTANCE.onReload.invoke();
                break;
            }
            case 1: {
                AppUtils2.hideKeyboard(this.INSTANCE);
                this.INSTANCE.onClose.invoke();
                break;
            }
            case 2: {
                this.INSTANCE.searchInput.setText("");
                this.INSTANCE.searchQuery = "";
                this.INSTANCE.refreshResults();
                break;
            }
            default: {
                // Both pick arguments are null here, so the onPicked handler must accept an empty
                // selection.
                this.INSTANCE.onPicked.invoke(null, null);
                AppUtils2.hideKeyboard(this.INSTANCE);
                this.INSTANCE.onClose.invoke();
            }
        }
    }
}
