/*
 * Wraps a platform WindowInsets and serves its stable insets as an Insets2, reading the four
 * platform values on first request and caching them. The consume calls and isConsumed delegate to
 * the platform object.
 */
package unnamed;

import android.view.WindowInsets;

public class StableInsetsWrapper extends WindowInsetsCompatBase {
    public Insets2 stableInsets = null;

    public StableInsetsWrapper(InsetsCompat stableApi, WindowInsets platformStableInsets) {
        super(stableApi, platformStableInsets);
    }

    public StableInsetsWrapper(InsetsCompat stableApi, StableInsetsWrapper currentImpl) {
        super(stableApi, currentImpl);
        // The copy carries over the cached value, possibly null, so it does not re-read the
        // platform insets.
        stableInsets = currentImpl.stableInsets;
    }

    @Override
    public InsetsCompat consumeStableInsets() {
        return InsetsCompat.toCompat(null, platformInsets.consumeStableInsets());
    }

    @Override
    public InsetsCompat consumeSystemWindowInsets() {
        return InsetsCompat.toCompat(null, platformInsets.consumeSystemWindowInsets());
    }

    @Override
    public final Insets2 getStableInsets() {
        // Built lazily; if setStableInsets stores null, the next call re-reads the four platform
        // values.
        if (stableInsets == null) {
            stableInsets = Insets2.of(
                    platformInsets.getStableInsetLeft(),
                    platformInsets.getStableInsetTop(),
                    platformInsets.getStableInsetRight(),
                    platformInsets.getStableInsetBottom());
        }
        return stableInsets;
    }

    @Override
    public boolean isConsumed() {
        return platformInsets.isConsumed();
    }

    @Override
    public void setStableInsets(Insets2 stableInsets) {
        this.stableInsets = stableInsets;
    }
}
