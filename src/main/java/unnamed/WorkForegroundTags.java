package unnamed;

public abstract class WorkForegroundTags {
    /**
     * Created once at class load and shared by every user.
     */
    public static final String tag = Logger3.createTag("WorkForegroundRunnable");
}
