/*
 * Creates SelrotecUserContextHeaderInterceptor instances for Dagger, passing UserAuthManager and
 * UserDeviceManager only as Lazy handles. Building the interceptor therefore requests neither
 * manager; each is resolved the first time the interceptor calls get on its Lazy, and later calls
 * reuse that same object.
 */
package com.selrotec.data.remote.auth;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;

import unnamed.UserAuthManager;
import unnamed.UserDeviceManager;

public final class SelrotecUserContextHeaderInterceptor_Factory implements Factory<SelrotecUserContextHeaderInterceptor> {
  private final Provider<UserAuthManager> userAuthManagerProvider;

  private final Provider<UserDeviceManager> userDeviceManagerProvider;

  /**
   * Keeps raw providers; the Lazy wrapping happens in get, so each interceptor built gets its own
   * pair of Lazy handles.
   */
  private SelrotecUserContextHeaderInterceptor_Factory(
      Provider<UserAuthManager> userAuthManagerProvider,
      Provider<UserDeviceManager> userDeviceManagerProvider) {
    this.userAuthManagerProvider = userAuthManagerProvider;
    this.userDeviceManagerProvider = userDeviceManagerProvider;
  }

  @Override
  public SelrotecUserContextHeaderInterceptor get() {
    // DoubleCheck.lazy resolves its provider at most once per Lazy and caches the result, so
    // within one interceptor repeated calls return the same manager.
    return newInstance(DoubleCheck.lazy(userAuthManagerProvider), DoubleCheck.lazy(userDeviceManagerProvider));
  }

  public static SelrotecUserContextHeaderInterceptor_Factory create(
      Provider<UserAuthManager> userAuthManagerProvider,
      Provider<UserDeviceManager> userDeviceManagerProvider) {
    return new SelrotecUserContextHeaderInterceptor_Factory(userAuthManagerProvider, userDeviceManagerProvider);
  }

  /**
   * Callers using this directly must supply their own Lazy objects; whether they defer creation
   * depends on how those were made.
   */
  public static SelrotecUserContextHeaderInterceptor newInstance(
      Lazy<UserAuthManager> userAuthManagerLazy,
      Lazy<UserDeviceManager> userDeviceManagerLazy) {
    return new SelrotecUserContextHeaderInterceptor(userAuthManagerLazy, userDeviceManagerLazy);
  }
}
