/*
 * Hilt assisted factory that returns a new PhotoDownloadWorker on every create call, passing the
 * context and worker parameters straight through.
 */
package unnamed;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.selrotec.data.sync.PhotoDownloadWorker;

public final class PhotoDownloadWorkerFactory implements androidx.hilt.work.WorkerAssistedFactory<androidx.work.ListenableWorker> {
    @Override
    public final androidx.work.ListenableWorker create(Context context, WorkerParameters workerParameters) {
        return new PhotoDownloadWorker(context, workerParameters);
    }
}
