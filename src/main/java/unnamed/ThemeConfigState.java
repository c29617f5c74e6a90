package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

// Color state list together with its configuration and the hash of its theme.
public final class ThemeConfigState {
    public final ColorStateList colorStates;
    public final Configuration configuration;
    public final int themeHash;

    public ThemeConfigState(ColorStateList colorStates, Configuration configuration, Resources.Theme theme) {
        this.colorStates = colorStates;
        this.configuration = configuration;
        // Only the hash is kept. A null theme gives 0, which matches a theme whose hashCode is 0.
        this.themeHash = theme == null ? 0 : theme.hashCode();
    }
}
