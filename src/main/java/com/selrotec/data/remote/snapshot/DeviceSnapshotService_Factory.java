/*
 * Supplies DeviceSnapshotService objects to Dagger from ten dependency providers: the Android
 * Context, the Selrotec API, device auth, film data, the entitlement, Pro and subscription
 * managers, Baidu auth, WebDAV accounts and backend settings. create stores the providers, get
 * resolves all ten and passes the values to newInstance, and newInstance forwards them unchanged
 * to the service constructor. No dependency is wrapped in Lazy, so building the service resolves
 * every one of them at once.
 */
package com.selrotec.data.remote.snapshot;

import android.content.Context;

import com.selrotec.data.remote.ApiBackendSettings;
import com.selrotec.data.remote.SelrotecApi;
import com.selrotec.data.remote.auth.BaiduAuthService;
import com.selrotec.data.remote.auth.DeviceAuthManager;
import com.selrotec.data.remote.auth.ProManager;
import com.selrotec.data.repository.FilmRepository;
import com.selrotec.data.webdav.WebDAVAccountStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

import unnamed.EntitlementManager;
import unnamed.SubscriptionManager;

public final class DeviceSnapshotService_Factory implements Factory<DeviceSnapshotService> {
  /**
   * Each field holds a provider rather than a value, so the dependency is looked up again on every
   * get call instead of being captured once here.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SelrotecApi> selrotecApiProvider;

  private final Provider<DeviceAuthManager> deviceAuthManagerProvider;

  private final Provider<FilmRepository> filmRepositoryProvider;

  private final Provider<EntitlementManager> entitlementManagerProvider;

  private final Provider<ProManager> proManagerProvider;

  private final Provider<SubscriptionManager> subscriptionManagerProvider;

  private final Provider<BaiduAuthService> baiduAuthServiceProvider;

  private final Provider<WebDAVAccountStore> webDAVAccountStoreProvider;

  private final Provider<ApiBackendSettings> apiBackendSettingsProvider;

  /**
   * Private; create is the only way to obtain a factory, and it passes the ten providers through
   * in this same order.
   */
  private DeviceSnapshotService_Factory(Provider<Context> contextProvider,
      Provider<SelrotecApi> selrotecApiProvider, Provider<DeviceAuthManager> deviceAuthManagerProvider,
      Provider<FilmRepository> filmRepositoryProvider,
      Provider<EntitlementManager> entitlementManagerProvider,
      Provider<ProManager> proManagerProvider,
      Provider<SubscriptionManager> subscriptionManagerProvider,
      Provider<BaiduAuthService> baiduAuthServiceProvider,
      Provider<WebDAVAccountStore> webDAVAccountStoreProvider,
      Provider<ApiBackendSettings> apiBackendSettingsProvider) {
    this.contextProvider = contextProvider;
    this.selrotecApiProvider = selrotecApiProvider;
    this.deviceAuthManagerProvider = deviceAuthManagerProvider;
    this.filmRepositoryProvider = filmRepositoryProvider;
    this.entitlementManagerProvider = entitlementManagerProvider;
    this.proManagerProvider = proManagerProvider;
    this.subscriptionManagerProvider = subscriptionManagerProvider;
    this.baiduAuthServiceProvider = baiduAuthServiceProvider;
    this.webDAVAccountStoreProvider = webDAVAccountStoreProvider;
    this.apiBackendSettingsProvider = apiBackendSettingsProvider;
  }

  @Override
  public DeviceSnapshotService get() {
    // Java evaluates arguments left to right, so the providers are resolved in declaration order,
    // from Context through ApiBackendSettings; if one throws, the later ones are not called and no
    // service is built. Each successful call constructs a fresh DeviceSnapshotService.
    return newInstance(contextProvider.get(), selrotecApiProvider.get(), deviceAuthManagerProvider.get(), filmRepositoryProvider.get(), entitlementManagerProvider.get(), proManagerProvider.get(), subscriptionManagerProvider.get(), baiduAuthServiceProvider.get(), webDAVAccountStoreProvider.get(), apiBackendSettingsProvider.get());
  }

  /**
   * Only stores the providers and resolves none of them, so no dependency is created until get is
   * called.
   */
  public static DeviceSnapshotService_Factory create(Provider<Context> contextProvider,
      Provider<SelrotecApi> selrotecApiProvider, Provider<DeviceAuthManager> deviceAuthManagerProvider,
      Provider<FilmRepository> filmRepositoryProvider,
      Provider<EntitlementManager> entitlementManagerProvider,
      Provider<ProManager> proManagerProvider,
      Provider<SubscriptionManager> subscriptionManagerProvider,
      Provider<BaiduAuthService> baiduAuthServiceProvider,
      Provider<WebDAVAccountStore> webDAVAccountStoreProvider,
      Provider<ApiBackendSettings> apiBackendSettingsProvider) {
    return new DeviceSnapshotService_Factory(contextProvider, selrotecApiProvider, deviceAuthManagerProvider, filmRepositoryProvider, entitlementManagerProvider, proManagerProvider, subscriptionManagerProvider, baiduAuthServiceProvider, webDAVAccountStoreProvider, apiBackendSettingsProvider);
  }

  /**
   * Takes already resolved values, letting a caller build the service without any providers; each
   * argument goes to the constructor in the same position it has here.
   */
  public static DeviceSnapshotService newInstance(Context context, SelrotecApi selrotecApi,
      DeviceAuthManager deviceAuthManager, FilmRepository filmRepository,
      EntitlementManager entitlementManager, ProManager proManager,
      SubscriptionManager subscriptionManager, BaiduAuthService baiduAuthService,
      WebDAVAccountStore webDAVAccountStore, ApiBackendSettings apiBackendSettings) {
    return new DeviceSnapshotService(context, selrotecApi, deviceAuthManager, filmRepository, entitlementManager, proManager, subscriptionManager, baiduAuthService, webDAVAccountStore, apiBackendSettings);
  }
}
