package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class ViewInsetsUtils {
    public static e04 getRootInsets(View view) {
        WindowInsets rootInsets = view.getRootWindowInsets();
        // Null when the view is not attached to a window.
        if(rootInsets == null) {
            return null;
        }
        e04 insets = e04.g(null, rootInsets);
        InsetsSnapshot impl = insets.a;
        // The root insets and root view are set on the snapshot before it is returned.
        impl.setRootInsets(insets);
        impl.setRootView(view.getRootView());
        return insets;
    }

    public static void setScrollIndicators(View view, int indicators, int mask) {
        view.setScrollIndicators(indicators, mask);
    }
}
