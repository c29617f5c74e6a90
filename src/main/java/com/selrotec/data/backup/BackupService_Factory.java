/*
 * Dagger factory that builds BackupService from six providers: context, film repository, WebDAV
 * account store, Baidu auth service, device auth manager and Gson. create wraps the providers.
 * Each get call pulls a value from every provider and passes the values to newInstance, which
 * calls the constructor.
 */
package com.selrotec.data.backup;

import android.content.Context;

import com.selrotec.data.remote.auth.BaiduAuthService;
import com.selrotec.data.remote.auth.DeviceAuthManager;
import com.selrotec.data.repository.FilmRepository;
import com.selrotec.data.webdav.WebDAVAccountStore;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BackupService_Factory implements Factory<BackupService> {
  /**
   * Each provider field is read only in get, once per call.
   */
  private final Provider<Context> contextProvider;

  private final Provider<FilmRepository> filmRepositoryProvider;

  private final Provider<WebDAVAccountStore> webDAVAccountStoreProvider;

  private final Provider<BaiduAuthService> baiduAuthServiceProvider;

  private final Provider<DeviceAuthManager> deviceAuthManagerProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * Private, so factories come only from create; the providers are stored exactly as given.
   */
  private BackupService_Factory(Provider<Context> contextProvider,
      Provider<FilmRepository> filmRepositoryProvider,
      Provider<WebDAVAccountStore> webDAVAccountStoreProvider,
      Provider<BaiduAuthService> baiduAuthServiceProvider,
      Provider<DeviceAuthManager> deviceAuthManagerProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.filmRepositoryProvider = filmRepositoryProvider;
    this.webDAVAccountStoreProvider = webDAVAccountStoreProvider;
    this.baiduAuthServiceProvider = baiduAuthServiceProvider;
    this.deviceAuthManagerProvider = deviceAuthManagerProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public BackupService get() {
    return newInstance(contextProvider.get(), filmRepositoryProvider.get(), webDAVAccountStoreProvider.get(), baiduAuthServiceProvider.get(), deviceAuthManagerProvider.get(), gsonProvider.get());
  }

  public static BackupService_Factory create(Provider<Context> contextProvider,
      Provider<FilmRepository> filmRepositoryProvider,
      Provider<WebDAVAccountStore> webDAVAccountStoreProvider,
      Provider<BaiduAuthService> baiduAuthServiceProvider,
      Provider<DeviceAuthManager> deviceAuthManagerProvider, Provider<Gson> gsonProvider) {
    return new BackupService_Factory(contextProvider, filmRepositoryProvider, webDAVAccountStoreProvider, baiduAuthServiceProvider, deviceAuthManagerProvider, gsonProvider);
  }

  /**
   * Lets callers build the service from ready values without providers. get routes through here,
   * so both paths make the same constructor call with the same argument order.
   */
  public static BackupService newInstance(Context context, FilmRepository filmRepository,
      WebDAVAccountStore webDAVAccountStore, BaiduAuthService baiduAuthService,
      DeviceAuthManager deviceAuthManager, Gson gson) {
    return new BackupService(context, filmRepository, webDAVAccountStore, baiduAuthService, deviceAuthManager, gson);
  }
}
