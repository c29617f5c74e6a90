/*
 * Supplies ApiBackendSettings to Dagger by taking a Context from the stored provider and handing
 * it to the ApiBackendSettings constructor.
 */
package com.selrotec.data.remote;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ApiBackendSettings_Factory implements Factory<ApiBackendSettings> {
  private final Provider<Context> contextProvider;

  private ApiBackendSettings_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ApiBackendSettings get() {
    // Each call asks the provider for a Context again and constructs a new ApiBackendSettings, so
    // any reuse depends on whoever keeps the returned object.
    return newInstance(contextProvider.get());
  }

  public static ApiBackendSettings_Factory create(Provider<Context> contextProvider) {
    return new ApiBackendSettings_Factory(contextProvider);
  }

  public static ApiBackendSettings newInstance(Context context) {
    return new ApiBackendSettings(context);
  }
}
