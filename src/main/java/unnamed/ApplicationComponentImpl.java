/*
 * Hilt application-level component that creates and holds one provider field per binding: HTTP
 * clients and API interfaces, auth and subscription managers, the database, sync, cloud storage
 * services and the providers behind the WorkManager worker factory. The constructor assigns every
 * field once, by id, through ComponentProviders.create or a SwitchingProvider. Bindings that form
 * dependency cycles start as DelegateFactory placeholders and receive their real provider through
 * setDelegate later in the constructor, so the order of those statements matters.
 * injectSelrotecApp then copies the app-wide objects into SelrotecApp, and the builder methods
 * hand this component to child components.
 */
package unnamed;

import coil.ImageLoader;

import com.google.common.collect.ImmutableMap;
import com.selrotec.SelrotecApp;
import com.selrotec.data.local.AppDatabase;
import com.selrotec.data.local.dao.FilmRollDao;
import com.selrotec.data.migration.ReferenceToCopyMigrationWorker;
import com.selrotec.data.remote.ApiBackendSettings;
import com.selrotec.data.remote.auth.BaiduAuthService;
import com.selrotec.data.remote.auth.DeviceAuthManager;
import com.selrotec.data.remote.baidu.BaiduNetdiskService;
import com.selrotec.data.remote.snapshot.DeviceSnapshotService;
import com.selrotec.data.repository.FilmRepository;
import com.selrotec.data.sync.CloudSyncCatchupWorker;
import com.selrotec.data.sync.PhotoDownloadWorker;
import com.selrotec.data.sync.PhotoUploadWorker;
import com.selrotec.data.sync.cloudproxy.CloudProxyBackfillWorker;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import java.util.Set;

// Provider fields are named after the binding whose SwitchingProvider id they resolve.
public final class ApplicationComponentImpl extends ApplicationComponent {
  /**
   * Self-reference that retainedComponentBuilder passes to the child builder, so activity-retained
   * components can reach these bindings.
   */
  public final ApplicationComponentImpl applicationComponent;
  /**
   * Hilt module that exposes the application Context to the bindings that need it.
   */
  public final ApplicationContextModule applicationContextModule;
  public final Provider apiBackendSettings;
  public final Provider apiBackendHostRewriteInterceptor;
  public final Provider baseInterceptor;
  public final DelegateFactory retrofit;
  public final Provider subscriptionApi;
  public final Provider networkLogInterceptor;
  public final Provider gson;
  public final Provider authRefreshRetrofit;
  public final Provider authRefreshSubscriptionApi;
  public final javax.inject.Provider<UserDeviceManager> userDeviceManager;
  public final Provider connectivityRetryInterceptor;
  public final Provider deviceOkHttpClient;
  public final Provider deviceRetrofit;
  public final Provider deviceApi;
  public final Provider deviceAuthPrefs;
  public final javax.inject.Provider<DeviceAuthManager> deviceAuthManager;
  public final Provider entitlementManager;
  public final Provider proManager;
  public final Provider subscriptionManager;
  public final DelegateFactory userContextHeaderInterceptor;
  public final javax.inject.Provider<UserAuthManager> userAuthManager;
  public final Provider tlsRetryInterceptor;
  public final Provider imageOriginFallbackInterceptor;
  public final Provider imageContentTypeValidatorInterceptor;
  public final Provider selrotecOkHttpClient;
  public final Provider selrotecRetrofit;
  public final Provider selrotecApi;
  public final Provider serverConfigStore;
  public final DelegateFactory syncApi;
  public final Provider appDatabase;
  public final javax.inject.Provider<FilmRepository> filmRepository;
  public final Provider photoStore;
  public final Provider homeCameraStore;
  public final Provider cloudProxyBackfillStore;
  public final javax.inject.Provider<SyncEngine> syncEngine;
  public final javax.inject.Provider<CacheExpiry> cacheExpiry;
  public final javax.inject.Provider<LocalProfileStore> localProfileStore;
  public final javax.inject.Provider<PaymentManager> paymentManager;
  public final Provider baiduAccountPrefsStore;
  public final Provider baiduRstRetryInterceptor;
  public final Provider baiduOkHttpClient;
  public final Provider baiduRetrofit;
  public final Provider baiduApi;
  public final javax.inject.Provider<BaiduAuthService> baiduAuthService;
  public final javax.inject.Provider<BaiduNetdiskService> baiduNetdiskService;
  public final Provider subscriptionDeviceUuidInterceptor;
  public final Provider userAuthInterceptor;
  public final Provider subscriptionOkHttpClient;
  public final Provider thumbUploadClient;
  public final Provider provider0;
  public final Provider provider50;
  public final Provider provider51;
  public final Provider provider52;
  public final Provider provider53;
  public final Provider imageLoader;
  public final Provider commerceManager;
  public final Provider syncScheduler;
  public final Provider webDavAccountStore;
  public final Provider deviceSnapshotService;
  public final Provider locationSearchClient;
  public final Provider diagnosticUploadService;
  public final Provider localCameraThumbnailStore;
  public final Provider networkConnectivityObserver;
  public final Provider webDavOkHttpClient;
  public final Provider synologyThumbService;
  public final Provider webDAVService;
  public final Provider photoSplitter;
  public final Provider filmModelFavoritesStore;

  /**
   * Field order follows dependency order. Each DelegateFactory placeholder is created before
   * anything that depends on it and is filled only after its own dependencies exist. Reordering
   * these statements can leave a placeholder unset when it is first used.
   */
  public ApplicationComponentImpl(ApplicationContextModule applicationContextModule) {
    this.applicationComponent = this;
    this.applicationContextModule = applicationContextModule;
    // The second argument is the SwitchingProvider id that selects which binding this provider
    // builds. Each field here uses its own id.
    this.apiBackendSettings = ComponentProviders.create(this, 5);
    this.apiBackendHostRewriteInterceptor = ComponentProviders.create(this, 4);
    this.baseInterceptor = ComponentProviders.create(this, 6);
    this.retrofit = new DelegateFactory<>();
    this.subscriptionApi = ComponentProviders.create(this, 9);
    this.networkLogInterceptor = ComponentProviders.create(this, 12);
    this.gson = ComponentProviders.create(this, 13);
    this.authRefreshRetrofit = ComponentProviders.create(this, 11);
    this.authRefreshSubscriptionApi = ComponentProviders.create(this, 10);
    this.userDeviceManager = ComponentProviders.create(this, 14);
    this.connectivityRetryInterceptor = ComponentProviders.create(this, 19);
    this.deviceOkHttpClient = ComponentProviders.create(this, 18);
    this.deviceRetrofit = ComponentProviders.create(this, 17);
    this.deviceApi = ComponentProviders.create(this, 16);
    this.deviceAuthPrefs = ComponentProviders.create(this, 20);
    this.deviceAuthManager = ComponentProviders.create(this, 15);
    this.entitlementManager = ComponentProviders.create(this, 21);
    this.proManager = ComponentProviders.create(this, 22);
    this.subscriptionManager = ComponentProviders.create(this, 23);
    this.userContextHeaderInterceptor = new DelegateFactory<>();
    this.userAuthManager = new DelegateFactory<>();
    this.tlsRetryInterceptor = ComponentProviders.create(this, 28);
    this.imageOriginFallbackInterceptor = ComponentProviders.create(this, 29);
    this.imageContentTypeValidatorInterceptor = ComponentProviders.create(this, 30);
    this.selrotecOkHttpClient = ComponentProviders.create(this, 27);
    this.selrotecRetrofit = ComponentProviders.create(this, 26);
    this.selrotecApi = ComponentProviders.create(this, 25);
    this.serverConfigStore = ComponentProviders.create(this, 31);
    this.syncApi = new DelegateFactory<>();
    this.appDatabase = ComponentProviders.create(this, 33);
    this.filmRepository = new DelegateFactory<>();
    this.photoStore = ComponentProviders.create(this, 34);
    this.homeCameraStore = ComponentProviders.create(this, 35);
    this.cloudProxyBackfillStore = ComponentProviders.create(this, 36);
    this.syncEngine = ComponentProviders.create(this, 32);
    // filmRepository is filled only after syncEngine and the photo, home camera and backfill
    // stores exist. DoubleCheck makes it a single lazily created instance shared by every holder
    // of the placeholder.
    DelegateFactory.setDelegate(filmRepository, DoubleCheck.provider(new SwitchingProvider(this, 24)));
    // Not part of a cycle, so it is wrapped in DoubleCheck directly: one instance for the life of
    // the component, created on the first get and guarded by locking.
    this.cacheExpiry = DoubleCheck.provider(new SwitchingProvider(this, 37));
    this.localProfileStore = ComponentProviders.create(this, 38);
    this.paymentManager = ComponentProviders.create(this, 39);
    this.baiduAccountPrefsStore = ComponentProviders.create(this, 41);
    this.baiduRstRetryInterceptor = ComponentProviders.create(this, 46);
    this.baiduOkHttpClient = ComponentProviders.create(this, 45);
    this.baiduRetrofit = ComponentProviders.create(this, 44);
    this.baiduApi = ComponentProviders.create(this, 43);
    this.baiduAuthService = new DelegateFactory<>();
    this.baiduNetdiskService = ComponentProviders.create(this, 42);
    DelegateFactory.setDelegate(baiduAuthService, DoubleCheck.provider(new SwitchingProvider(this, 40)));
    // The two remaining auth-related placeholders are resolved here, once every provider their
    // bindings can reach has been assigned.
    DelegateFactory.setDelegate(userAuthManager, DoubleCheck.provider(new SwitchingProvider(this, 8)));
    DelegateFactory.setDelegate(userContextHeaderInterceptor, DoubleCheck.provider(new SwitchingProvider(this, 7)));
    this.subscriptionDeviceUuidInterceptor = DoubleCheck.provider(new SwitchingProvider(this, 47));
    this.userAuthInterceptor = ComponentProviders.create(this, 48);
    this.subscriptionOkHttpClient = ComponentProviders.create(this, 3);
    DelegateFactory.setDelegate(retrofit, DoubleCheck.provider(new SwitchingProvider(this, 2)));
    DelegateFactory.setDelegate(syncApi, DoubleCheck.provider(new SwitchingProvider(this, 1)));
    this.thumbUploadClient = DoubleCheck.provider(new SwitchingProvider(this, 49));
    // SingleCheck caches the first result but does not lock, so concurrent first calls may build
    // more than one instance. These five providers back the worker-name map built in
    // injectSelrotecApp.
    this.provider0 = SingleCheck.provider(new SwitchingProvider(this, 0));
    this.provider50 = SingleCheck.provider(new SwitchingProvider(this, 50));
    this.provider51 = SingleCheck.provider(new SwitchingProvider(this, 51));
    this.provider52 = SingleCheck.provider(new SwitchingProvider(this, 52));
    this.provider53 = SingleCheck.provider(new SwitchingProvider(this, 53));
    this.imageLoader = ComponentProviders.create(this, 54);
    this.commerceManager = ComponentProviders.create(this, 55);
    this.syncScheduler = ComponentProviders.create(this, 56);
    this.webDavAccountStore = ComponentProviders.create(this, 58);
    this.deviceSnapshotService = ComponentProviders.create(this, 57);
    this.locationSearchClient = ComponentProviders.create(this, 59);
    this.diagnosticUploadService = ComponentProviders.create(this, 60);
    this.localCameraThumbnailStore = ComponentProviders.create(this, 61);
    this.networkConnectivityObserver = ComponentProviders.create(this, 62);
    this.webDavOkHttpClient = ComponentProviders.create(this, 64);
    this.synologyThumbService = ComponentProviders.create(this, 63);
    this.webDAVService = ComponentProviders.create(this, 65);
    this.photoSplitter = ComponentProviders.create(this, 66);
    this.filmModelFavoritesStore = ComponentProviders.create(this, 67);
  }

  public final FilmRollDao getFilmRollDao() {
    // getClass() throws NullPointerException if the provider returned null.
    // checkNotNullFromProvides does the same for a null DAO, with a message naming the provides
    // method.
    AppDatabase instance = (AppDatabase) this.appDatabase.get();
    instance.getClass();
    return Preconditions.checkNotNullFromProvides(instance.filmRollDao());
  }

  /**
   * Fills SelrotecApp's injected fields; the app calls this once from onCreate. The worker factory
   * maps each worker's class name to the provider of its assisted factory.
   */
  public final void injectSelrotecApp(SelrotecApp app) {
    // Each get may build its object on the first call, so this method triggers creation of every
    // injected dependency in the order written here.
    app.imageLoader = (ImageLoader) this.imageLoader.get();
    // ImmutableMap.of keeps these five entries in insertion order and throws
    // IllegalArgumentException on a duplicate key. Keys are fully qualified class names, which is
    // the form WorkManager passes to createWorker as workerClassName.
    app.workerFactory = new InjectedWorkerFactory(ImmutableMap.<String, javax.inject.Provider<?>>of(CloudProxyBackfillWorker.class.getName(), this.provider0,
        CloudSyncCatchupWorker.class.getName(), this.provider50, PhotoDownloadWorker.class.getName(), this.provider51,
        PhotoUploadWorker.class.getName(), this.provider52, ReferenceToCopyMigrationWorker.class.getName(), this.provider53));
    app.filmRepository = (FilmRepository) this.filmRepository.get();
    app.syncEngine = (SyncEngine) this.syncEngine.get();
    app.syncScheduler = (SyncScheduler) this.syncScheduler.get();
    app.entitlementManager = (EntitlementManager) this.entitlementManager.get();
    app.subscriptionManager = (SubscriptionManager) this.subscriptionManager.get();
    app.commerceManager = (CommerceManager) this.commerceManager.get();
    app.userAuthManager = (UserAuthManager) this.userAuthManager.get();
    app.cameraCoverTrialManager = (CacheExpiry) this.cacheExpiry.get();
    app.apiBackendSettings = (ApiBackendSettings) this.apiBackendSettings.get();
    app.baiduAuthService = (BaiduAuthService) this.baiduAuthService.get();
    app.deviceSnapshotService = (DeviceSnapshotService) this.deviceSnapshotService.get();
  }

  @Override
  public final ApiBackendSettings apiBackendSettings() {
        return (ApiBackendSettings) this.apiBackendSettings.get();
    }

  @Override
  public final Set getDisableFragmentGetContextFix() {
        // Returns one shared constant set, not a new set per call.
        return DisableFragmentGetContextFixSet.INSTANCE;
    }

  @Override
  public final ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // Builds a new child builder on each call, bound to this component.
        return new ActivityRetainedCBuilder(this.applicationComponent);
      }

  @Override
  public final ServiceComponentBuilder serviceComponentBuilder() {
        // Unlike the retained builder, this one receives no component reference.
        return new ServiceCBuilder();
      }
}
