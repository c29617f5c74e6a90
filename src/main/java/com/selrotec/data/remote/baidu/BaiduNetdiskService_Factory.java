/*
 * Supplies BaiduNetdiskService to Dagger from four providers: an application Context, the BaiduApi
 * client, the BaiduAuthService and an OkHttpClient. All four are resolved eagerly inside get,
 * including BaiduAuthService, which itself only holds a Lazy reference back to
 * BaiduNetdiskService. Requesting the auth service here therefore does not cause a second netdisk
 * service to be built during construction.
 */
package com.selrotec.data.remote.baidu;

import android.content.Context;

import com.selrotec.data.remote.auth.BaiduAuthService;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class BaiduNetdiskService_Factory implements Factory<BaiduNetdiskService> {
  private final Provider<Context> appContextProvider;

  private final Provider<BaiduApi> apiProvider;

  private final Provider<BaiduAuthService> authServiceProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * Private constructor; create is the only way to obtain the factory and bind its four providers.
   */
  private BaiduNetdiskService_Factory(Provider<Context> appContextProvider,
      Provider<BaiduApi> apiProvider, Provider<BaiduAuthService> authServiceProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.appContextProvider = appContextProvider;
    this.apiProvider = apiProvider;
    this.authServiceProvider = authServiceProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public BaiduNetdiskService get() {
    // Resolves the arguments in constructor order and builds a new BaiduNetdiskService on each
    // call.
    return newInstance(appContextProvider.get(), apiProvider.get(), authServiceProvider.get(), okHttpClientProvider.get());
  }

  public static BaiduNetdiskService_Factory create(Provider<Context> appContextProvider,
      Provider<BaiduApi> apiProvider, Provider<BaiduAuthService> authServiceProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new BaiduNetdiskService_Factory(appContextProvider, apiProvider, authServiceProvider, okHttpClientProvider);
  }

  /**
   * Builds the service from values already resolved; the argument order matches the
   * BaiduNetdiskService constructor.
   */
  public static BaiduNetdiskService newInstance(Context appContext, BaiduApi api,
      BaiduAuthService authService, OkHttpClient okHttpClient) {
    return new BaiduNetdiskService(appContext, api, authService, okHttpClient);
  }
}
