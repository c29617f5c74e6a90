/*
 * WorkManager factory that looks up a worker's class name in an injected map and builds the worker
 * through the assisted factory that provider returns. A null result lets WorkManager fall back to
 * its default reflective creation.
 */
package unnamed;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

public final class InjectedWorkerFactory extends androidx.work.WorkerFactory {
  public final java.util.Map<String, ? extends Provider<?>> workerProviders;

  public InjectedWorkerFactory(java.util.Map<String, ? extends Provider<?>> workerProviders) {
        this.workerProviders = workerProviders;
    }

  // Returns null when no provider is registered for the worker class name.
  @Override
  public final androidx.work.ListenableWorker createWorker(Context context, String workerClassName, WorkerParameters workerParameters) {
        Provider provider = (Provider) workerProviders.get(workerClassName);
        if (provider == null) {
            return null;
        }
        // A provider whose value is not a WorkerAssistedFactory throws ClassCastException here.
        return ((androidx.hilt.work.WorkerAssistedFactory<?>) provider.get()).create(context, workerParameters);
    }
}
