/*
 * One-argument Kotlin function bound to a NativeWebDAVBrowserActivity, whose mode byte picks the
 * action. Mode 0 closes the activity with animation, and mode 1 stores an Integer as the recycler
 * top padding and reapplies the padding. Mode 2 shows a one-item popup menu handled by
 * ReconfigureListener. Mode 3 loads the parent of the current path when there is one, and any
 * other value loads the empty path. Every branch returns Unit.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.selrotec.NativeWebDAVBrowserActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ViewClickHandler implements Function1 {
    public final byte mode;
    public final NativeWebDAVBrowserActivity activity;

    public ViewClickHandler(NativeWebDAVBrowserActivity nativeWebDAVBrowserActivity, byte mode) {
        this.mode = mode;
        this.activity = nativeWebDAVBrowserActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        byte mode = this.mode;
        NativeWebDAVBrowserActivity activity = this.activity;
        switch (mode) {
            case 0: {
                View view = (View) obj;
                int defaultIndex = NativeWebDAVBrowserActivity.defaultIndex;
                // getClass here makes a null view throw before the activity is closed.
                view.getClass();
                activity.closeWithAnimation();
                return Unit.INSTANCE;
            }
            case 1:
                // The Integer is unboxed, so a null argument throws NullPointerException before
                // anything changes. The field is set first so that updateRecyclerPadding reads the
                // new value.
                activity.recyclerPaddingTop = (Integer) obj;
                activity.updateRecyclerPadding();
                return Unit.INSTANCE;
            case 2: {
                View view = (View) obj;
                int defaultIndex = NativeWebDAVBrowserActivity.defaultIndex;
                view.getClass();
                PopupMenu popupMenu = new PopupMenu(AlertDialogs.Companion.createPopupMenuContext(activity), view);
                // The single item uses group 0, id 0 and order 0, and its clicks go to a
                // ReconfigureListener created with mode 1.
                popupMenu.getMenu().add(0, 0, 0, "\u91cd\u65b0\u914d\u7f6e");
                popupMenu.setOnMenuItemClickListener(new ReconfigureListener(activity, (byte) 1));
                popupMenu.show();
                return Unit.INSTANCE;
            }
            case 3: {
                View view = (View) obj;
                int defaultIndex = NativeWebDAVBrowserActivity.defaultIndex;
                view.getClass();
                String normalizedPath = WebDavPaths.INSTANCE.parentOf(activity.getCurrentPath());
                // When parentOf returns null, no load happens and the current path stays as it is.
                if (normalizedPath != null) {
                    activity.captureAndLoad(normalizedPath, false);
                }
                return Unit.INSTANCE;
            }
            default: {
                View view = (View) obj;
                int defaultIndex = NativeWebDAVBrowserActivity.defaultIndex;
                view.getClass();
                activity.captureAndLoad("", false);
                return Unit.INSTANCE;
            }
        }
    }
}
