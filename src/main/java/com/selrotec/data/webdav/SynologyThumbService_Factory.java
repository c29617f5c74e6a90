/*
 * Supplies SynologyThumbService objects by resolving a WebDAVAccountStore provider and an
 * OkHttpClient provider on each get and passing both to newInstance, which calls the service
 * constructor.
 */
package com.selrotec.data.webdav;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class SynologyThumbService_Factory implements Factory<SynologyThumbService> {
  private final Provider<WebDAVAccountStore> accountStoreProvider;

  /**
   * The service receives whatever OkHttpClient this provider returns; this factory applies no
   * settings to it.
   */
  private final Provider<OkHttpClient> baseClientProvider;

  private SynologyThumbService_Factory(Provider<WebDAVAccountStore> accountStoreProvider,
      Provider<OkHttpClient> baseClientProvider) {
    this.accountStoreProvider = accountStoreProvider;
    this.baseClientProvider = baseClientProvider;
  }

  @Override
  public SynologyThumbService get() {
    return newInstance(accountStoreProvider.get(), baseClientProvider.get());
  }

  public static SynologyThumbService_Factory create(
      Provider<WebDAVAccountStore> accountStoreProvider,
      Provider<OkHttpClient> baseClientProvider) {
    return new SynologyThumbService_Factory(accountStoreProvider, baseClientProvider);
  }

  public static SynologyThumbService newInstance(WebDAVAccountStore accountStore,
      OkHttpClient baseClient) {
    return new SynologyThumbService(accountStore, baseClient);
  }
}
