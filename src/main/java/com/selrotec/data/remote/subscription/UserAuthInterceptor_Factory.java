/*
 * Supplies UserAuthInterceptor objects, handing the constructor both UserAuthManager and
 * UserDeviceManager as Lazy values built from the stored providers.
 */
package com.selrotec.data.remote.subscription;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;

import unnamed.UserAuthManager;
import unnamed.UserDeviceManager;

public final class UserAuthInterceptor_Factory implements Factory<UserAuthInterceptor> {
  private final Provider<UserAuthManager> userAuthManagerProvider;

  private final Provider<UserDeviceManager> deviceManagerProvider;

  private UserAuthInterceptor_Factory(Provider<UserAuthManager> userAuthManagerProvider,
      Provider<UserDeviceManager> deviceManagerProvider) {
    this.userAuthManagerProvider = userAuthManagerProvider;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  @Override
  public UserAuthInterceptor get() {
    // Each DoubleCheck.lazy wrapper calls its provider only when the interceptor first reads it
    // and caches the result, so making the interceptor resolves neither manager; the two wrappers
    // are independent, so one can be resolved while the other never is.
    return newInstance(DoubleCheck.lazy(userAuthManagerProvider), DoubleCheck.lazy(deviceManagerProvider));
  }

  public static UserAuthInterceptor_Factory create(
      Provider<UserAuthManager> userAuthManagerProvider,
      Provider<UserDeviceManager> deviceManagerProvider) {
    return new UserAuthInterceptor_Factory(userAuthManagerProvider, deviceManagerProvider);
  }

  public static UserAuthInterceptor newInstance(Lazy<UserAuthManager> userAuthManager,
      Lazy<UserDeviceManager> deviceManager) {
    return new UserAuthInterceptor(userAuthManager, deviceManager);
  }
}
