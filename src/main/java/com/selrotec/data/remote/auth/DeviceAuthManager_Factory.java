/*
 * Builds DeviceAuthManager objects for Dagger from five providers: the device API client, a Gson
 * instance, SharedPreferences, a Context and the ApiBackendSettings. All five are resolved
 * eagerly, in the order of the constructor's parameters, each time get is called.
 * ApiBackendSettings comes from the same package as ApiBackendSettings_Factory, so its own
 * provider is typically that factory or a scoped wrapper around it.
 */
package com.selrotec.data.remote.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrotec.data.remote.ApiBackendSettings;
import com.selrotec.data.remote.device.DeviceApi;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeviceAuthManager_Factory implements Factory<DeviceAuthManager> {
  private final Provider<DeviceApi> deviceApiProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<ApiBackendSettings> apiBackendSettingsProvider;

  /**
   * Private, so instances exist only through create; each field keeps the provider for one
   * constructor argument.
   */
  private DeviceAuthManager_Factory(Provider<DeviceApi> deviceApiProvider,
      Provider<Gson> gsonProvider, Provider<SharedPreferences> prefsProvider,
      Provider<Context> contextProvider, Provider<ApiBackendSettings> apiBackendSettingsProvider) {
    this.deviceApiProvider = deviceApiProvider;
    this.gsonProvider = gsonProvider;
    this.prefsProvider = prefsProvider;
    this.contextProvider = contextProvider;
    this.apiBackendSettingsProvider = apiBackendSettingsProvider;
  }

  @Override
  public DeviceAuthManager get() {
    // Every argument is fetched on this call, so a failure in any provider surfaces here before
    // the DeviceAuthManager constructor runs.
    return newInstance(deviceApiProvider.get(), gsonProvider.get(), prefsProvider.get(), contextProvider.get(), apiBackendSettingsProvider.get());
  }

  public static DeviceAuthManager_Factory create(Provider<DeviceApi> deviceApiProvider,
      Provider<Gson> gsonProvider, Provider<SharedPreferences> prefsProvider,
      Provider<Context> contextProvider, Provider<ApiBackendSettings> apiBackendSettingsProvider) {
    return new DeviceAuthManager_Factory(deviceApiProvider, gsonProvider, prefsProvider, contextProvider, apiBackendSettingsProvider);
  }

  /**
   * Argument order must match the DeviceAuthManager constructor exactly, since two arguments share
   * no type and a reorder there would be caught only as a compile error here.
   */
  public static DeviceAuthManager newInstance(DeviceApi deviceApi, Gson gson,
      SharedPreferences prefs, Context context, ApiBackendSettings apiBackendSettings) {
    return new DeviceAuthManager(deviceApi, gson, prefs, context, apiBackendSettings);
  }
}
