/*
 * Supplies BaiduAccountPrefsStore to Dagger: a Context comes from the stored provider and goes
 * straight into the store's constructor.
 */
package com.selrotec.data.remote.auth;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BaiduAccountPrefsStore_Factory implements Factory<BaiduAccountPrefsStore> {
  private final Provider<Context> contextProvider;

  /**
   * The constructor is private, so the static create method is the only way to get a factory, and
   * it fixes the provider for the factory's lifetime.
   */
  private BaiduAccountPrefsStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BaiduAccountPrefsStore get() {
    // A new BaiduAccountPrefsStore is built on every call, with the Context resolved at that
    // moment.
    return newInstance(contextProvider.get());
  }

  public static BaiduAccountPrefsStore_Factory create(Provider<Context> contextProvider) {
    return new BaiduAccountPrefsStore_Factory(contextProvider);
  }

  public static BaiduAccountPrefsStore newInstance(Context context) {
    return new BaiduAccountPrefsStore(context);
  }
}
