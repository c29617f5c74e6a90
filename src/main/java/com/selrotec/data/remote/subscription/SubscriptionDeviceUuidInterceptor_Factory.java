/*
 * Supplies SubscriptionDeviceUuidInterceptor objects whose UserDeviceManager arrives as a Lazy;
 * get wraps the stored provider with DoubleCheck.lazy and passes it to newInstance, which calls
 * the interceptor's constructor.
 */
package com.selrotec.data.remote.subscription;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;

import unnamed.UserDeviceManager;

public final class SubscriptionDeviceUuidInterceptor_Factory implements Factory<SubscriptionDeviceUuidInterceptor> {
  private final Provider<UserDeviceManager> deviceManagerProvider;

  private SubscriptionDeviceUuidInterceptor_Factory(
      Provider<UserDeviceManager> deviceManagerProvider) {
    this.deviceManagerProvider = deviceManagerProvider;
  }

  @Override
  public SubscriptionDeviceUuidInterceptor get() {
    // DoubleCheck.lazy defers the provider call until the interceptor first asks for the manager,
    // then caches it; a new wrapper is made per get, so each interceptor has its own cache.
    return newInstance(DoubleCheck.lazy(deviceManagerProvider));
  }

  public static SubscriptionDeviceUuidInterceptor_Factory create(
      Provider<UserDeviceManager> deviceManagerProvider) {
    return new SubscriptionDeviceUuidInterceptor_Factory(deviceManagerProvider);
  }

  public static SubscriptionDeviceUuidInterceptor newInstance(
      Lazy<UserDeviceManager> deviceManager) {
    return new SubscriptionDeviceUuidInterceptor(deviceManager);
  }
}
