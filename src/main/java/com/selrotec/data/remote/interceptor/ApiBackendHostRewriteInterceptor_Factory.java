/*
 * Builds ApiBackendHostRewriteInterceptor objects for Dagger: create wraps an ApiBackendSettings
 * provider, and each get call resolves that provider and hands the settings to newInstance, which
 * runs the interceptor's constructor.
 */
package com.selrotec.data.remote.interceptor;

import com.selrotec.data.remote.ApiBackendSettings;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ApiBackendHostRewriteInterceptor_Factory implements Factory<ApiBackendHostRewriteInterceptor> {
  private final Provider<ApiBackendSettings> apiBackendSettingsProvider;

  /**
   * Private, so factory instances come only from create.
   */
  private ApiBackendHostRewriteInterceptor_Factory(
      Provider<ApiBackendSettings> apiBackendSettingsProvider) {
    this.apiBackendSettingsProvider = apiBackendSettingsProvider;
  }

  @Override
  public ApiBackendHostRewriteInterceptor get() {
    // Resolves the provider on every call, so each get returns a new interceptor.
    return newInstance(apiBackendSettingsProvider.get());
  }

  public static ApiBackendHostRewriteInterceptor_Factory create(
      Provider<ApiBackendSettings> apiBackendSettingsProvider) {
    return new ApiBackendHostRewriteInterceptor_Factory(apiBackendSettingsProvider);
  }

  public static ApiBackendHostRewriteInterceptor newInstance(
      ApiBackendSettings apiBackendSettings) {
    return new ApiBackendHostRewriteInterceptor(apiBackendSettings);
  }
}
