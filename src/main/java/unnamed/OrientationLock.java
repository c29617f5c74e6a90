/*
 * Disposable effect result that, when the composition disposes it, asks the activity to return to
 * the orientation value captured at construction.
 */
package unnamed;

import android.app.Activity;

import androidx.compose.runtime.DisposableEffectResult;

public final class OrientationLock implements DisposableEffectResult {
    public final Activity activity;
    public final int initialOrientation;

    public OrientationLock(Activity activity, int orientation) {
        this.activity = activity;
        this.initialOrientation = orientation;
    }

    @Override
    public final void dispose() {
        this.activity.setRequestedOrientation(this.initialOrientation);
    }
}
