/*
 * Dagger factory for DiagnosticUploadService that holds seven providers: application context,
 * OkHttp client, device auth manager, user auth manager, subscription manager, sync engine and API
 * backend settings. create stores them, and get asks every provider for a value in that order.
 * newInstance passes the values straight to the service constructor.
 */
package com.selrotec.data.network;

import android.content.Context;

import com.selrotec.data.remote.ApiBackendSettings;
import com.selrotec.data.remote.auth.DeviceAuthManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import unnamed.SubscriptionManager;
import unnamed.SyncEngine;
import unnamed.UserAuthManager;

public final class DiagnosticUploadService_Factory implements Factory<DiagnosticUploadService> {
  private final Provider<Context> appContextProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<DeviceAuthManager> deviceAuthManagerProvider;

  private final Provider<UserAuthManager> userAuthManagerProvider;

  private final Provider<SubscriptionManager> subscriptionManagerProvider;

  private final Provider<SyncEngine> syncEngineProvider;

  private final Provider<ApiBackendSettings> apiBackendSettingsProvider;

  /**
   * Private constructor: create is the way to obtain a factory, and the providers are kept as
   * given for later get calls.
   */
  private DiagnosticUploadService_Factory(Provider<Context> appContextProvider,
      Provider<OkHttpClient> clientProvider, Provider<DeviceAuthManager> deviceAuthManagerProvider,
      Provider<UserAuthManager> userAuthManagerProvider,
      Provider<SubscriptionManager> subscriptionManagerProvider,
      Provider<SyncEngine> syncEngineProvider,
      Provider<ApiBackendSettings> apiBackendSettingsProvider) {
    this.appContextProvider = appContextProvider;
    this.clientProvider = clientProvider;
    this.deviceAuthManagerProvider = deviceAuthManagerProvider;
    this.userAuthManagerProvider = userAuthManagerProvider;
    this.subscriptionManagerProvider = subscriptionManagerProvider;
    this.syncEngineProvider = syncEngineProvider;
    this.apiBackendSettingsProvider = apiBackendSettingsProvider;
  }

  @Override
  public DiagnosticUploadService get() {
    return newInstance(appContextProvider.get(), clientProvider.get(), deviceAuthManagerProvider.get(), userAuthManagerProvider.get(), subscriptionManagerProvider.get(), syncEngineProvider.get(), apiBackendSettingsProvider.get());
  }

  /**
   * Static entry point for wiring the graph; it stores the providers without checking them for
   * null.
   */
  public static DiagnosticUploadService_Factory create(Provider<Context> appContextProvider,
      Provider<OkHttpClient> clientProvider, Provider<DeviceAuthManager> deviceAuthManagerProvider,
      Provider<UserAuthManager> userAuthManagerProvider,
      Provider<SubscriptionManager> subscriptionManagerProvider,
      Provider<SyncEngine> syncEngineProvider,
      Provider<ApiBackendSettings> apiBackendSettingsProvider) {
    return new DiagnosticUploadService_Factory(appContextProvider, clientProvider, deviceAuthManagerProvider, userAuthManagerProvider, subscriptionManagerProvider, syncEngineProvider, apiBackendSettingsProvider);
  }

  /**
   * Constructs directly from already resolved values, bypassing providers. get also routes through
   * here, so both paths call the constructor identically.
   */
  public static DiagnosticUploadService newInstance(Context appContext, OkHttpClient client,
      DeviceAuthManager deviceAuthManager, UserAuthManager userAuthManager,
      SubscriptionManager subscriptionManager, SyncEngine syncEngine,
      ApiBackendSettings apiBackendSettings) {
    return new DiagnosticUploadService(appContext, client, deviceAuthManager, userAuthManager, subscriptionManager, syncEngine, apiBackendSettings);
  }
}
