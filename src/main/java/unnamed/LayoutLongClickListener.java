/*
 * Long-click listener that passes its captured LinearLayout, not the clicked view, to the action,
 * and returns true so the long click counts as consumed.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import kotlin.jvm.functions.Function1;

public final class LayoutLongClickListener implements View.OnLongClickListener {
    public final Function1 action;
    public final LinearLayout layout;

    public LayoutLongClickListener(Function1 action, LinearLayout layout) {
        this.action = action;
        this.layout = layout;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        this.action.invoke(this.layout);
        return true;
    }
}
