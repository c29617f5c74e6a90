/*
 * Applies layout attributes to a window's attribute object. A null window throws
 * NullPointerException first.
 */
package unnamed;

import android.view.Window;

public class WindowStyler extends EdgeToEdgeBase {
    @Override
    public void applyWindowStyle(Window window) {
        window.getClass();
        ApiHelper.applyLayoutAttributes(window.getAttributes());
    }
}
