/*
 * Thin static wrappers over View calls for reading root window insets and setting scroll
 * indicators.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

public abstract class ViewInsetsUtils {
    public static WindowInsetsCompat getRootInsets(View view) {
        WindowInsets rootInsets = view.getRootWindowInsets();
        if(rootInsets == null) {
            // Callers get null when the view has no root insets, for example when it is not
            // attached to a window.
            return null;
        }
        // The root view is passed so the compat insets can take extra data from the view
        // hierarchy.
        WindowInsetsCompat insets = WindowInsetsCompat.toWindowInsetsCompat(rootInsets, view.getRootView());
        return insets;
    }

    public static void setScrollIndicators(View view, int indicators, int mask) {
        view.setScrollIndicators(indicators, mask);
    }
}
