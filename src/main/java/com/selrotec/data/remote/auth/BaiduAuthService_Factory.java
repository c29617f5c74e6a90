/*
 * Builds BaiduAuthService objects for Dagger from four providers: the prefs store, the OkHttp
 * client and the user auth manager are resolved immediately, while BaiduNetdiskService is handed
 * over only as a Lazy. BaiduNetdiskService_Factory in turn asks for a BaiduAuthService directly,
 * so the Lazy wrapper lets one side be constructed without first constructing the other. Callers
 * obtain the factory through create and then call get once per instance they need.
 */
package com.selrotec.data.remote.auth;

import com.selrotec.data.remote.baidu.BaiduNetdiskService;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import unnamed.UserAuthManager;

public final class BaiduAuthService_Factory implements Factory<BaiduAuthService> {
  private final Provider<BaiduAccountPrefsStore> prefsStoreProvider;

  /**
   * Holds a plain provider, but get wraps it in DoubleCheck.lazy, so the netdisk service is not
   * requested until the auth service first calls get on the Lazy.
   */
  private final Provider<BaiduNetdiskService> baiduNetdiskServiceLazyProvider;

  private final Provider<UserAuthManager> userAuthManagerProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private BaiduAuthService_Factory(Provider<BaiduAccountPrefsStore> prefsStoreProvider,
      Provider<BaiduNetdiskService> baiduNetdiskServiceLazyProvider,
      Provider<UserAuthManager> userAuthManagerProvider, Provider<OkHttpClient> okHttpClientProvider
      ) {
    this.prefsStoreProvider = prefsStoreProvider;
    this.baiduNetdiskServiceLazyProvider = baiduNetdiskServiceLazyProvider;
    this.userAuthManagerProvider = userAuthManagerProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public BaiduAuthService get() {
    // Arguments are resolved in constructor order; DoubleCheck.lazy resolves its provider at most
    // once per Lazy and then returns the same cached instance, so one BaiduAuthService sees a
    // single BaiduNetdiskService.
    return newInstance(prefsStoreProvider.get(), DoubleCheck.lazy(baiduNetdiskServiceLazyProvider), userAuthManagerProvider.get(), okHttpClientProvider.get());
  }

  public static BaiduAuthService_Factory create(
      Provider<BaiduAccountPrefsStore> prefsStoreProvider,
      Provider<BaiduNetdiskService> baiduNetdiskServiceLazyProvider,
      Provider<UserAuthManager> userAuthManagerProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new BaiduAuthService_Factory(prefsStoreProvider, baiduNetdiskServiceLazyProvider, userAuthManagerProvider, okHttpClientProvider);
  }

  /**
   * Lets other wiring code build the service directly with already resolved values, bypassing the
   * providers; the Lazy must still be supplied by the caller.
   */
  public static BaiduAuthService newInstance(BaiduAccountPrefsStore prefsStore,
      Lazy<BaiduNetdiskService> baiduNetdiskServiceLazy, UserAuthManager userAuthManager,
      OkHttpClient okHttpClient) {
    return new BaiduAuthService(prefsStore, baiduNetdiskServiceLazy, userAuthManager, okHttpClient);
  }
}
