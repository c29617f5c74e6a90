/*
 * Dialog key listener that reports every event with key code 4, down and up alike, as handled and
 * all other keys as not.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    // consumes the back key (key code 4)
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return keyCode == 4;
    }
}
