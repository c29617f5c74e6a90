/*
 * Holds the WorkManager log tag for the foreground runnable.
 */
package unnamed;

public abstract class WorkForegroundTags {
    public static final String tag = androidx.work.Logger.tagWithPrefix("WorkForegroundRunnable");
}
