/*
 * Supplies BaiduImageFetcher.Factory, the nested factory class of BaiduImageFetcher, to Dagger. A
 * Context, the BaiduAuthService and an OkHttpClient are taken from their providers and passed to
 * the nested class's constructor; the fetchers themselves are made later by that returned object,
 * not by this class.
 */
package com.selrotec.data.remote.coil;

import android.content.Context;

import com.selrotec.data.remote.auth.BaiduAuthService;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

/**
 * The doubled Factory suffix comes from the nested class name: this is the Dagger factory for
 * BaiduImageFetcher.Factory.
 */
public final class BaiduImageFetcher_Factory_Factory implements Factory<BaiduImageFetcher.Factory> {
  private final Provider<Context> contextProvider;

  private final Provider<BaiduAuthService> authServiceProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private BaiduImageFetcher_Factory_Factory(Provider<Context> contextProvider,
      Provider<BaiduAuthService> authServiceProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.contextProvider = contextProvider;
    this.authServiceProvider = authServiceProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public BaiduImageFetcher.Factory get() {
    // All three dependencies are resolved eagerly here, so the returned fetcher factory holds
    // fixed instances for its whole life.
    return newInstance(contextProvider.get(), authServiceProvider.get(), okHttpClientProvider.get());
  }

  public static BaiduImageFetcher_Factory_Factory create(Provider<Context> contextProvider,
      Provider<BaiduAuthService> authServiceProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new BaiduImageFetcher_Factory_Factory(contextProvider, authServiceProvider, okHttpClientProvider);
  }

  /**
   * Creates the nested factory directly from resolved values.
   */
  public static BaiduImageFetcher.Factory newInstance(Context context,
      BaiduAuthService authService, OkHttpClient okHttpClient) {
    return new BaiduImageFetcher.Factory(context, authService, okHttpClient);
  }
}
