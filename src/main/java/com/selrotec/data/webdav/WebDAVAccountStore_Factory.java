/*
 * Supplies WebDAVAccountStore objects from a Context provider and a Gson provider; create stores
 * both, get resolves them on each call and newInstance passes the two values to the store
 * constructor.
 */
package com.selrotec.data.webdav;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WebDAVAccountStore_Factory implements Factory<WebDAVAccountStore> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private WebDAVAccountStore_Factory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public WebDAVAccountStore get() {
    // Context is resolved before Gson, matching the constructor's parameter order.
    return newInstance(contextProvider.get(), gsonProvider.get());
  }

  public static WebDAVAccountStore_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    return new WebDAVAccountStore_Factory(contextProvider, gsonProvider);
  }

  public static WebDAVAccountStore newInstance(Context context, Gson gson) {
    return new WebDAVAccountStore(context, gson);
  }
}
