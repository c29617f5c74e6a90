package unnamed;

import android.app.ActivityOptions;

/**
 * Utility for API 34 (U) activity options.
 */
@SuppressWarnings("NewApi")
public abstract class ActivityOptionsUtils {

    /**
     * API 34+: allow the pending intent's creator to also start activities from the background.
     */
    public static ActivityOptions allowBackgroundActivityStart(ActivityOptions options) {
        // Fails below API 34; the NewApi lint check is suppressed, so callers must check the SDK
        // level themselves.
        return options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }
}
