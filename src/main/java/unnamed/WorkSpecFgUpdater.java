/*
 * Holds a foreground work processor, a task executor and the WorkSpecDao taken from the given
 * WorkDatabase, all set once in the constructor.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpecDao;

public final class WorkSpecFgUpdater {

    static {
        // Runs once at class load to build the prefixed log tag.
        Logger3.tagWithPrefix("WMFgUpdater");
    }

    public final ForegroundWorkProcessor mProcessor;
    public final BackgroundTaskExecutor mTaskExecutor;
    public final WorkSpecDao mWorkSpecDao;

    public WorkSpecFgUpdater(
            WorkDatabase workDatabase,
            ForegroundWorkProcessor processor,
            BackgroundTaskExecutor workTaskExecutor) {
        mProcessor = processor;
        mTaskExecutor = workTaskExecutor;
        mWorkSpecDao = workDatabase.workSpecDao();
    }
}
