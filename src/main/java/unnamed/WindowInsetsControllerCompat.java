/*
 * Picks a platform-specific insets controller once, in the constructor, from
 * Build.VERSION.SDK_INT, and forwards the light status-bar and navigation-bar appearance setters
 * to it.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {
    public final WindowInsetsControllerImpl impl;

    /**
     * Constructs a new {@link WindowInsetsControllerCompat}.
     *
     * @param controller The native {@link WindowInsetsController}.
     */
    public WindowInsetsControllerCompat(WindowInsetsController controller) {
        // A native WindowInsetsController exists only from API 30, so this constructor chooses
        // only between the API 35 and API 30 implementations and has no legacy branch.
        if (Build.VERSION.SDK_INT >= 35) {
            impl = new ApiR35InsetsController(
                    controller,
                    new WindowInsetsAdapter(controller)
            );
        } else {
            impl = new ApiR30InsetsController(
                    controller,
                    new WindowInsetsAdapter(controller)
            );
        }
    }

    public WindowInsetsControllerCompat(final Window window, final View view) {
        final WindowInsetsAdapter windowInsetsAdapter = new WindowInsetsAdapter(view);

        // Given a Window and a View, API 35 and up, API 30 to 34, and anything older each get
        // their own implementation; API 29, for example, falls to LegacyInsetsController.
        if (Build.VERSION.SDK_INT >= 35) {
            this.impl = new ApiR35InsetsController(window, windowInsetsAdapter);
        } else if (Build.VERSION.SDK_INT >= 30) {
            this.impl = new ApiR30InsetsController(window, windowInsetsAdapter);
        } else {
            this.impl = new LegacyInsetsController(window, windowInsetsAdapter);
        }
    }

    public final void setLightStatusBars(boolean isLight) {
        impl.setAppearanceLightStatusBars(isLight);
    }

    public final void setLightNavigationBars(boolean isLight) {
        impl.setAppearanceLightNavigationBars(isLight);
    }
}
