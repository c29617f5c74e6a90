/*
 * Drives the platform splash screen for the home activity. applyTheme switches to the theme named
 * by the postSplashScreenTheme attribute and installs a hierarchy listener on the decor view.
 * installExitAnimation hooks an exit listener carrying the given object onto the activity's splash
 * screen. hasInsetsOverflow probes how the splash view's root treats system window insets.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.window.SplashScreenView;

import com.selrotec.NativeHomeActivity;
import com.selrotec.R;

public final class SplashScreenController extends BundleSerializer {
    /**
     * Starts true; nothing here changes it.
     */
    public boolean fitsSystemWindows = true;
    public final SplashHierarchyListener hierarchyListener;

    public SplashScreenController(NativeHomeActivity nativeHomeActivity) {
        super(nativeHomeActivity);
        // The listener is built once with this controller and the activity, so applyTheme can
        // reuse it.
        this.hierarchyListener = new SplashHierarchyListener(this, nativeHomeActivity);
    }

    // True when the root view replaces the empty insets or leaves part of the rect unconsumed.
    public static boolean hasInsetsOverflow(SplashScreenView splashScreenView) {
        View rootView = splashScreenView.getRootView();
        WindowInsets insets = WindowInsetsBuilders.create().build();
        insets.getClass();
        // The rect spans the whole int range, so anything computeSystemWindowInsets leaves
        // unconsumed shows up as a nonempty rect.
        Rect rect = new Rect(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        return insets != rootView.computeSystemWindowInsets(insets, rect) || !rect.isEmpty();
    }

    @Override
    public final void applyTheme() {
        NativeHomeActivity nativeHomeActivity = (NativeHomeActivity) this.activity;
        Resources.Theme theme = nativeHomeActivity.getTheme();
        theme.getClass();
        TypedValue typedValue = new TypedValue();
        // Passing true follows attribute references to a final value. A resolved id of 0 leaves
        // the current theme in place.
        if (theme.resolveAttribute(R.attr.postSplashScreenTheme, typedValue, true)) {
            int resourceId = typedValue.resourceId;
            if (resourceId != 0) {
                nativeHomeActivity.setTheme(resourceId);
            }
        }
        ((ViewGroup) nativeHomeActivity.getWindow().getDecorView()).setOnHierarchyChangeListener(this.hierarchyListener);
    }

    @Override
    public final void installExitAnimation(Log2 log2) {
        ((NativeHomeActivity) this.activity).getSplashScreen().setOnExitAnimationListener(new SplashExitListener(this, log2));
    }
}
