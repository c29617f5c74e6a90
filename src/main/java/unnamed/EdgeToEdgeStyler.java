/*
 * Makes a window draw edge to edge: it stops the decor fitting system windows and colours both
 * bars from their styles. It then sets the light-bar modes through an insets controller chosen by
 * API level.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class EdgeToEdgeStyler extends WindowStyler
{
    @Override
    public void applyStyle(final BarStyle statusStyle, final BarStyle navigationStyle, final Window window, final View view, final boolean darkStatusBar, final boolean darkNavigationBar) {
        // A null argument throws NullPointerException here, before the window is touched.
        statusStyle.getClass();
        navigationStyle.getClass();
        window.getClass();
        view.getClass();
        HazeEffectModifier.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(statusStyle.colorFor(darkStatusBar));
        window.setNavigationBarColor(navigationStyle.colorFor(darkNavigationBar));
        WindowSetup.configure(window);
        // Navigation bar contrast is enforced only when the navigation style's mode is 0.
        window.setNavigationBarContrastEnforced(navigationStyle.mode == 0);
        final WindowInsetsAdapter windowInsetsAdapter = new WindowInsetsAdapter(view);
        SystemBarsController controller;
        if (Build.VERSION.SDK_INT >= 35) {
            controller = new ApiR35InsetsController(window, windowInsetsAdapter);
        }
        else if (Build.VERSION.SDK_INT >= 30) {
            controller = new ApiR30InsetsController(window, windowInsetsAdapter);
        }
        else {
            controller = new LegacyInsetsController(window, windowInsetsAdapter);
        }
        // Light mode is set exactly when the matching bar is not dark.
        controller.setLightStatusBars(!darkStatusBar);
        controller.setLightNavigationBars(!darkNavigationBar);
    }
}
