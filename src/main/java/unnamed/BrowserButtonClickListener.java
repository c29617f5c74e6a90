/*
 * Forwards a click to the stored callback, passing the captured ImageButton instead of the clicked
 * view.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;

import kotlin.jvm.functions.Function1;

public final class BrowserButtonClickListener implements View.OnClickListener {
    public final byte switching_field;
    public final Function1 $onClick;
    public final ImageButton $button;

    public BrowserButtonClickListener(Function1 function1, ImageButton imageButton, byte b) {
        this.switching_field = b;
        this.$onClick = function1;
        this.$button = imageButton;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Both branches invoke $onClick with $button, so every switching_field value gives the
        // same result, and the view passed to onClick is ignored.
        switch (this.switching_field) {
            case 0:
                this.$onClick.invoke(this.$button);
                return;
            default:
                this.$onClick.invoke(this.$button);
                return;
        }
    }
}
