/*
 * Runs when a Compose effect leaves composition. It clears FLAG_SECURE from the window only when
 * the effect is marked as secured, a window exists, and keepSecure is false.
 */
package unnamed;

import android.view.Window;

import androidx.compose.runtime.DisposableEffectResult;

public final class SecureWindowEffect implements DisposableEffectResult {
    /**
     * Only when this is true can dispose clear the flag, and keepSecure being true overrides it.
     */
    public final boolean secured;
    public final Window window;
    public final boolean keepSecure;

    public SecureWindowEffect(boolean z, Window window, boolean keepSecure) {
        this.secured = z;
        this.window = window;
        this.keepSecure = keepSecure;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public final void dispose() {
        // 8192 is WindowManager.LayoutParams.FLAG_SECURE
        if (this.secured && this.window != null && !this.keepSecure) {
            this.window.clearFlags(8192);
        }
    }
}
