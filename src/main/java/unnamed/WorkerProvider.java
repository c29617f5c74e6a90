/*
 * Hilt worker factory that builds one of four WorkManager workers, chosen by the switchId fixed at
 * construction. On every create call it pulls that worker's dependencies from the shared singleton
 * component and passes them to the worker's constructor together with the context and parameters
 * WorkManager supplies. Each call returns a new worker instance.
 */
package unnamed;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.selrotec.data.local.AppDatabase;
import com.selrotec.data.local.dao.CloudProxyBackfillTaskDao;
import com.selrotec.data.local.dao.FilmRollDao;
import com.selrotec.data.local.dao.PhotoUploadDao;
import com.selrotec.data.migration.ReferenceToCopyMigrationWorker;
import com.selrotec.data.remote.sync.SyncApi;
import com.selrotec.data.repository.FilmRepository;
import com.selrotec.data.sync.CloudSyncCatchupWorker;
import com.selrotec.data.sync.PhotoUploadWorker;
import com.selrotec.data.sync.cloudproxy.CloudProxyBackfillWorker;
import com.google.gson.Gson;

import dagger.internal.Preconditions;

public final class WorkerProvider implements androidx.hilt.work.WorkerAssistedFactory<androidx.work.ListenableWorker> {
    /**
     * Shared source of dependencies; its singletonComponent providers are read on every create
     * call, not stored.
     */
    public final SwitchingProvider provider;
    /**
     * 0 builds CloudProxyBackfillWorker, 1 CloudSyncCatchupWorker, 2 PhotoUploadWorker, and any
     * other value ReferenceToCopyMigrationWorker.
     */
    public final byte switchId;

    public WorkerProvider(SwitchingProvider switchingProvider, byte switchId) {
        this.switchId = switchId;
        this.provider = switchingProvider;
    }

    @Override
    public final androidx.work.ListenableWorker create(Context context, WorkerParameters workerParameters) {
        SwitchingProvider switchingProvider = this.provider;
        byte b = this.switchId;
        if (b == 0) {
            // DAOs come from the AppDatabase instance, and checkNotNullFromProvides throws if a
            // DAO accessor returns null.
            return new CloudProxyBackfillWorker(context, workerParameters, (SyncApi) switchingProvider.singletonComponent.syncApi.get(), (CloudProxyBackfillTaskDao) Preconditions.checkNotNullFromProvides(((AppDatabase) switchingProvider.singletonComponent.appDatabase.get()).cloudProxyBackfillTaskDao()), this.provider.singletonComponent.getFilmRollDao(), (UserAuthManager) switchingProvider.singletonComponent.userAuthManager.get(), (ThumbUploadClient) switchingProvider.singletonComponent.thumbUploadClient.get(), (Gson) switchingProvider.singletonComponent.gson.get());
        }
        if (b == 1) {
            return new CloudSyncCatchupWorker(context, workerParameters, (SyncEngine) switchingProvider.singletonComponent.syncEngine.get(), (UserAuthManager) switchingProvider.singletonComponent.userAuthManager.get());
        }
        if (b == 2) {
            return new PhotoUploadWorker(context, workerParameters, (SyncApi) switchingProvider.singletonComponent.syncApi.get(), (PhotoUploadDao) Preconditions.checkNotNullFromProvides(((AppDatabase) switchingProvider.singletonComponent.appDatabase.get()).photoUploadDao()), this.provider.singletonComponent.getFilmRollDao(), (UserAuthManager) switchingProvider.singletonComponent.userAuthManager.get(), (Gson) switchingProvider.singletonComponent.gson.get());
        }
        // Fallback for every switchId other than 0, 1 and 2.
        return new ReferenceToCopyMigrationWorker(context, workerParameters, this.provider.singletonComponent.getFilmRollDao(), (FilmRepository) switchingProvider.singletonComponent.filmRepository.get(), (Gson) switchingProvider.singletonComponent.gson.get());
    }
}
