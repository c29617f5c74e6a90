/*
 * Supplies FilmRepository objects to Dagger from nine providers: the Selrotec API, the film roll
 * DAO, Context, Gson, the Pro manager, backend settings, a ServerConfigStore, the device auth
 * manager and the SyncEngine. get resolves the first eight right away and passes SyncEngine as a
 * Lazy, and newInstance forwards everything to the repository constructor in the same order.
 * create only stores providers, so nothing is built until get runs.
 */
package com.selrotec.data.repository;

import android.content.Context;

import com.selrotec.data.local.dao.FilmRollDao;
import com.selrotec.data.remote.ApiBackendSettings;
import com.selrotec.data.remote.SelrotecApi;
import com.selrotec.data.remote.auth.DeviceAuthManager;
import com.selrotec.data.remote.auth.ProManager;
import com.google.gson.Gson;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;

import unnamed.ServerConfigStore;
import unnamed.SyncEngine;

public final class FilmRepository_Factory implements Factory<FilmRepository> {
  private final Provider<SelrotecApi> apiProvider;

  private final Provider<FilmRollDao> filmRollDaoProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<ProManager> proManagerProvider;

  private final Provider<ApiBackendSettings> apiBackendSettingsProvider;

  /**
   * Typed ServerConfigStore; its value becomes the constructor's clientConfigStore argument.
   */
  private final Provider<ServerConfigStore> clientConfigStoreProvider;

  private final Provider<DeviceAuthManager> deviceAuthManagerProvider;

  /**
   * Never resolved by this factory directly; get wraps it in DoubleCheck.lazy instead.
   */
  private final Provider<SyncEngine> syncEngineProvider;

  /**
   * Private; instances come only from create, which passes the providers in the same order.
   */
  private FilmRepository_Factory(Provider<SelrotecApi> apiProvider,
      Provider<FilmRollDao> filmRollDaoProvider, Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<ProManager> proManagerProvider,
      Provider<ApiBackendSettings> apiBackendSettingsProvider,
      Provider<ServerConfigStore> clientConfigStoreProvider,
      Provider<DeviceAuthManager> deviceAuthManagerProvider,
      Provider<SyncEngine> syncEngineProvider) {
    this.apiProvider = apiProvider;
    this.filmRollDaoProvider = filmRollDaoProvider;
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.proManagerProvider = proManagerProvider;
    this.apiBackendSettingsProvider = apiBackendSettingsProvider;
    this.clientConfigStoreProvider = clientConfigStoreProvider;
    this.deviceAuthManagerProvider = deviceAuthManagerProvider;
    this.syncEngineProvider = syncEngineProvider;
  }

  @Override
  public FilmRepository get() {
    // The eight eager arguments are resolved left to right, so a failure in one stops the later
    // ones; SyncEngine is only requested when the repository first calls get on its Lazy, after
    // which the wrapper caches it, and each repository gets its own wrapper.
    return newInstance(apiProvider.get(), filmRollDaoProvider.get(), contextProvider.get(), gsonProvider.get(), proManagerProvider.get(), apiBackendSettingsProvider.get(), clientConfigStoreProvider.get(), deviceAuthManagerProvider.get(), DoubleCheck.lazy(syncEngineProvider));
  }

  public static FilmRepository_Factory create(Provider<SelrotecApi> apiProvider,
      Provider<FilmRollDao> filmRollDaoProvider, Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<ProManager> proManagerProvider,
      Provider<ApiBackendSettings> apiBackendSettingsProvider,
      Provider<ServerConfigStore> clientConfigStoreProvider,
      Provider<DeviceAuthManager> deviceAuthManagerProvider,
      Provider<SyncEngine> syncEngineProvider) {
    return new FilmRepository_Factory(apiProvider, filmRollDaoProvider, contextProvider, gsonProvider, proManagerProvider, apiBackendSettingsProvider, clientConfigStoreProvider, deviceAuthManagerProvider, syncEngineProvider);
  }

  /**
   * Takes SyncEngine as a Lazy, so a direct caller must supply one rather than a plain SyncEngine.
   */
  public static FilmRepository newInstance(SelrotecApi api, FilmRollDao filmRollDao, Context context,
      Gson gson, ProManager proManager, ApiBackendSettings apiBackendSettings,
      ServerConfigStore clientConfigStore, DeviceAuthManager deviceAuthManager,
      Lazy<SyncEngine> syncEngine) {
    return new FilmRepository(api, filmRollDao, context, gson, proManager, apiBackendSettings, clientConfigStore, deviceAuthManager, syncEngine);
  }
}
