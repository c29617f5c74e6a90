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
     * Pass the same name and cookie to endAsyncSection, or the section stays open; the cookie
     * tells overlapping sections of one name apart.
     */
    public static void beginAsyncSection(int cookie, String name) {
        Trace.beginAsyncSection(name, cookie);
    }

    public static void endAsyncSection(int cookie, String name) {
        Trace.endAsyncSection(name, cookie);
    }

    /**
     * The package name the system uses for app-op checks.
     */
    public static String packageNameOf(Context context) {
        return context.getOpPackageName();
    }

    public static boolean isTraceEnabled() {
        return Trace.isEnabled();
    }

    public static Insets createInsets(int left, int top, int right, int bottom) {
        return Insets.of(left, top, right, bottom);
    }

    public static final void registerActivityCallbacks(Activity activity, ActivityLifecycleListener activityLifecycleListener) {
        activity.registerActivityLifecycleCallbacks(activityLifecycleListener);
    }

    public static void setContextualActionsAllowed(Notification.Builder builder, boolean allowed) {
        builder.setAllowSystemGeneratedContextualActions(allowed);
    }

    public static void clearBubbleMetadata(Notification.Builder builder) {
        builder.setBubbleMetadata(null);
    }

    public static void disableContextual(Notification.Action.Builder builder) {
        builder.setContextual(false);
    }

    public static void startForegroundInService(SystemForegroundService service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }

    /**
     * Unlike startForegroundInService, a refused start is logged and swallowed, so the service
     * keeps running without foreground status.
     */
    public static void startForegroundSafely(SystemForegroundService service, int id, Notification notification, int foregroundServiceType) {
        Logger3 d;
        String str;
        try {
            service.startForeground(id, notification, foregroundServiceType);
        } catch (ForegroundServiceStartNotAllowedException e) {
            d = Logger3.get();
            str = SystemForegroundService.e;
            // Logs only when the logger admits warnings; Log.WARN is 5.
            if (d.minLevel <= 5) {
                Log.w(str, "Unable to start foreground service", e);
            }
        } catch (SecurityException e2) {
            d = Logger3.get();
            str = SystemForegroundService.e;
            if (d.minLevel <= 5) {
                Log.w(str, "Unable to start foreground service", e2);
            }
        }
    }

    /**
     * While suppressed, layout calls are deferred until suppression is turned off.
     */
    public static void suppressGroupLayout(ViewGroup group, boolean suppress) {
        group.suppressLayout(suppress);
    }
}
