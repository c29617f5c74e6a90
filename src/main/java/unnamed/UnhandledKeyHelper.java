/*
 * Walks a view tree, descending only through views registered in viewsWithListeners. For a
 * registered view whose unhandled-key tag holds a listener list, it calls
 * UnhandledKeyUtils.handleListener once, for the last listener in that list.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.selrotec.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class UnhandledKeyHelper {
   public static final ArrayList trackedViews = new ArrayList();
   public WeakReference lastEventRef;
   public SparseArray capturedKeys;
   public WeakHashMap viewsWithListeners;

   /**
    * Searches depth-first, visiting children from last to first, and checks each registered view's
    * children before its own listener list. An unregistered view or a null map stops the descent
    * and yields null.
    */
   public final View findUnhandledView(View view) {
      if (this.viewsWithListeners != null && this.viewsWithListeners.containsKey(view)) {
         if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;

            for(int i = group.getChildCount() - 1; 0 <= i; --i) {
               View result = this.findUnhandledView(group.getChildAt(i));
               if (result != null) {
                  return result;
               }
            }
         }

         ArrayList listeners = (ArrayList)view.getTag(R.id.tag_unhandled_key_listeners);
         if (listeners != null) {
            int last = listeners.size() - 1;
            if (last >= 0) {
               // Only the most recently added listener is considered, and this call throws if that
               // entry is null.
               listeners.get(last).getClass();
               UnhandledKeyUtils.handleListener();
            }
         }

         return null;
      }

      return null;
   }
}
