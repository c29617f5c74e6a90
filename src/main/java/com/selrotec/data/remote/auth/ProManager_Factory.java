/*
 * Supplies ProManager to Dagger by resolving a Context and an EntitlementManager from their
 * providers and passing both to the ProManager constructor.
 */
package com.selrotec.data.remote.auth;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import unnamed.EntitlementManager;

public final class ProManager_Factory implements Factory<ProManager> {
  private final Provider<Context> contextProvider;

  private final Provider<EntitlementManager> entitlementManagerProvider;

  private ProManager_Factory(Provider<Context> contextProvider,
      Provider<EntitlementManager> entitlementManagerProvider) {
    this.contextProvider = contextProvider;
    this.entitlementManagerProvider = entitlementManagerProvider;
  }

  @Override
  public ProManager get() {
    // Both dependencies are requested eagerly on each call, so a new ProManager receives whatever
    // instances the providers return at that time.
    return newInstance(contextProvider.get(), entitlementManagerProvider.get());
  }

  public static ProManager_Factory create(Provider<Context> contextProvider,
      Provider<EntitlementManager> entitlementManagerProvider) {
    return new ProManager_Factory(contextProvider, entitlementManagerProvider);
  }

  /**
   * Static entry point for building a ProManager from values already in hand, without going
   * through providers.
   */
  public static ProManager newInstance(Context context, EntitlementManager entitlementManager) {
    return new ProManager(context, entitlementManager);
  }
}
