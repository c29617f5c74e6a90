/*
 * Insets implementation that answers each query directly from the platform WindowInsets, after
 * InsetsTypeMapper maps the compat type mask to platform insets types. consumedInsets wraps
 * WindowInsets.CONSUMED once for reuse.
 */
package unnamed;

import android.view.WindowInsets;

public final class WindowInsetsCompatApi30 extends WindowInsetsCompatImpl {
    public static final WindowInsetsWrapper consumedInsets = WindowInsetsWrapper.fromPlatform(null, WindowInsets.CONSUMED);

    public WindowInsetsCompatApi30(WindowInsetsWrapper insets, WindowInsetsCompatApi30 other) {
        super(insets, other);
    }

    public WindowInsetsCompatApi30(WindowInsetsWrapper insets, WindowInsets platformInsets) {
        super(insets, platformInsets);
    }

    @Override
    public EdgeInsets getInsets(int typeMask) {
        // The platform Insets come back converted through EdgeInsets.of.
        return EdgeInsets.of(platformInsets.getInsets(InsetsTypeMapper.toPlatformType(typeMask)));
    }

    @Override
    public EdgeInsets getInsetsIgnoringVisibility(int typeMask) {
        return EdgeInsets.of(platformInsets.getInsetsIgnoringVisibility(InsetsTypeMapper.toPlatformType(typeMask)));
    }

    @Override
    public boolean isVisible(int typeMask) {
        return platformInsets.isVisible(InsetsTypeMapper.toPlatformType(typeMask));
    }
}
