/*
 * Click listener whose kind byte selects a branch in onClick; neither branch, nor the private
 * handleClick, reads the view or changes any state.
 */
package unnamed;

import android.view.View;

import com.selrotec.NativeLabListActivity;

public final class NativeLabClickListener implements View.OnClickListener {
    public final byte kind;

    public NativeLabClickListener(byte kind) {
        this.kind = kind;
    }

    private final void handleClick(View view) {
    }

    @Override
    public final void onClick(View view) {
        switch(this.kind) {
        case 0: {
            int flags = NativeLabListActivity.NO_FLAGS;
            return;
        }
        default:
            return;
        }
    }
}
