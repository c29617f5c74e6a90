/*
 * Creates DeviceAuthInterceptor instances for Dagger, giving them deferred access to both of their
 * collaborators instead of resolved objects. DeviceAuthManager is passed as the provider itself
 * and UserAuthManager as a Lazy, so neither is created while the interceptor is being built.
 */
package com.selrotec.data.remote.auth;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;

import unnamed.UserAuthManager;

public final class DeviceAuthInterceptor_Factory implements Factory<DeviceAuthInterceptor> {
  private final Provider<DeviceAuthManager> deviceAuthProvider;

  private final Provider<UserAuthManager> userAuthManagerProvider;

  private DeviceAuthInterceptor_Factory(Provider<DeviceAuthManager> deviceAuthProvider,
      Provider<UserAuthManager> userAuthManagerProvider) {
    this.deviceAuthProvider = deviceAuthProvider;
    this.userAuthManagerProvider = userAuthManagerProvider;
  }

  @Override
  public DeviceAuthInterceptor get() {
    // The DeviceAuthManager provider is passed through unchanged, so every get the interceptor
    // makes goes back to Dagger, whereas the Lazy caches the first UserAuthManager it returns.
    return newInstance(deviceAuthProvider, DoubleCheck.lazy(userAuthManagerProvider));
  }

  public static DeviceAuthInterceptor_Factory create(Provider<DeviceAuthManager> deviceAuthProvider,
      Provider<UserAuthManager> userAuthManagerProvider) {
    return new DeviceAuthInterceptor_Factory(deviceAuthProvider, userAuthManagerProvider);
  }

  /**
   * The parameter is typed as javax.inject.Provider, which Dagger's internal Provider extends, so
   * the stored field can be passed in without conversion.
   */
  public static DeviceAuthInterceptor newInstance(
      javax.inject.Provider<DeviceAuthManager> deviceAuthProvider,
      Lazy<UserAuthManager> userAuthManagerLazy) {
    return new DeviceAuthInterceptor(deviceAuthProvider, userAuthManagerLazy);
  }
}
