/*
 * Static helpers that each pass straight through to one platform or WorkManager call: async trace
 * sections, trace state, the caller's op package name, Insets creation, activity lifecycle
 * registration, notification builder flags, foreground service start and layout suppression. Only
 * startForegroundSafely adds behaviour, catching two start failures and logging a warning instead
 * of throwing.
 */
package unnamed;

import android.app.Activity;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.content.Context;
import android.graphics.Insets;
import android.os.Trace;
import android.util.Log;
import android.view.ViewGroup;

import androidx.work.impl.foreground.SystemForegroundService;

public abstract class PackageSignature {
    /**
     * The cookie and name must match those later given to endAsyncSection for the trace to close
     * the same section. The arguments are reordered into Trace's name-first order.
     */
    public static void beginAsyncSection(int cookie, String name) {
        Trace.beginAsyncSection(name, cookie);
    }

    public static void endAsyncSection(int cookie, String name) {
        Trace.endAsyncSection(name, cookie);
    }

    public static String packageNameOf(Context context) {
        return context.getOpPackageName();
    }

    public static boolean isTraceEnabled() {
        return Trace.isEnabled();
    }

    public static Insets createInsets(int left, int top, int right, int bottom) {
        return Insets.of(left, top, right, bottom);
    }

    public static final void registerActivityCallbacks(Activity activity, android.app.Application.ActivityLifecycleCallbacks activityLifecycleListener) {
        activity.registerActivityLifecycleCallbacks(activityLifecycleListener);
    }

    public static void setContextualActionsAllowed(Notification.Builder builder, boolean allowed) {
        builder.setAllowSystemGeneratedContextualActions(allowed);
    }

    public static void clearBubbleMetadata(Notification.Builder builder) {
        // Passing null removes any bubble metadata set earlier on this builder.
        builder.setBubbleMetadata(null);
    }

    public static void disableContextual(Notification.Action.Builder builder) {
        builder.setContextual(false);
    }

    public static void startForegroundInService(SystemForegroundService service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }

    /**
     * Unlike startForegroundInService, a ForegroundServiceStartNotAllowedException or
     * SecurityException is caught after a warning is logged. The caller therefore returns normally
     * and cannot tell whether the service reached the foreground.
     */
    public static void startForegroundSafely(SystemForegroundService service, int id, Notification notification, int foregroundServiceType) {
        androidx.work.Logger d;
        String str;
        try {
            service.startForeground(id, notification, foregroundServiceType);
        } catch (ForegroundServiceStartNotAllowedException e) {
            d = androidx.work.Logger.get();
            str = androidx.work.Logger.tagWithPrefix("SystemFgService");
            // Logged through the WorkManager logger, which drops it below its minimum level.
            d.warning(str, "Unable to start foreground service", e);
        } catch (SecurityException e2) {
            d = androidx.work.Logger.get();
            str = androidx.work.Logger.tagWithPrefix("SystemFgService");
            d.warning(str, "Unable to start foreground service", e2);
        }
    }

    public static void suppressGroupLayout(ViewGroup group, boolean suppress) {
        group.suppressLayout(suppress);
    }
}
