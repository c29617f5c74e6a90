/*
 * Supplies WebDAVService objects the same way as the Synology thumbnail factory in this package: a
 * WebDAVAccountStore provider and an OkHttpClient provider are resolved on every get and handed to
 * newInstance.
 */
package com.selrotec.data.webdav;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class WebDAVService_Factory implements Factory<WebDAVService> {
  private final Provider<WebDAVAccountStore> accountStoreProvider;

  private final Provider<OkHttpClient> baseClientProvider;

  private WebDAVService_Factory(Provider<WebDAVAccountStore> accountStoreProvider,
      Provider<OkHttpClient> baseClientProvider) {
    this.accountStoreProvider = accountStoreProvider;
    this.baseClientProvider = baseClientProvider;
  }

  @Override
  public WebDAVService get() {
    // Nothing is wrapped in Lazy, so the account store and client are both resolved as soon as a
    // service is built, and each call yields a new WebDAVService.
    return newInstance(accountStoreProvider.get(), baseClientProvider.get());
  }

  public static WebDAVService_Factory create(Provider<WebDAVAccountStore> accountStoreProvider,
      Provider<OkHttpClient> baseClientProvider) {
    return new WebDAVService_Factory(accountStoreProvider, baseClientProvider);
  }

  public static WebDAVService newInstance(WebDAVAccountStore accountStore, OkHttpClient baseClient) {
    return new WebDAVService(accountStore, baseClient);
  }
}
