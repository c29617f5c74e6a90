/*
 * Watches the activity's decor view for a splash-screen child. When one is added, it stores on the
 * splash controller, in fitsSystemWindows, the result of hasInsetsOverflow for that view, then
 * removes itself from the decor view. Child removals are ignored.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.window.SplashScreenView;

import com.selrotec.NativeHomeActivity;

public final class SplashHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    public final NativeHomeActivity activity;
    public final SplashScreenController splashHelper;

    public SplashHierarchyListener(SplashScreenController splashScreenController, NativeHomeActivity nativeHomeActivity) {
        this.splashHelper = splashScreenController;
        this.activity = nativeHomeActivity;
    }

    @Override // android.view.ViewGroup.OnHierarchyChangeListener
    public final void onChildViewAdded(View view, View child) {
        if (child instanceof SplashScreenView) {
            // Only a SplashScreenView child counts; any other added child leaves the listener in
            // place.
            this.splashHelper.fitsSystemWindows = SplashScreenController.hasInsetsOverflow((SplashScreenView) child);
            // The splash view has been seen once; stop listening.
            ((ViewGroup) this.activity.getWindow().getDecorView()).setOnHierarchyChangeListener(null);
        }
    }

    @Override // android.view.ViewGroup.OnHierarchyChangeListener
    public final void onChildViewRemoved(View parent, View child) {
    }
}
