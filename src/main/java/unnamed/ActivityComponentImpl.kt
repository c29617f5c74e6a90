/*
 * Acts as the Hilt component for one activity. It serves as the injector for each listed activity
 * type and supplies Hilt's view-model factory machinery. View models are built on demand by
 * providers that pull their dependencies from the application component. The key set, the
 * component builder and the internal factory all come from viewModelProviders, so adding a view
 * model there also registers its key.
 */
package unnamed

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.selrotec.data.network.DiagnosticUploadService
import com.selrotec.data.remote.ApiBackendSettings
import com.selrotec.data.remote.auth.BaiduAuthService
import com.selrotec.data.remote.auth.DeviceAuthManager
import com.selrotec.data.remote.auth.ProManager
import com.selrotec.data.remote.baidu.BaiduNetdiskService
import com.selrotec.data.repository.FilmRepository
import com.selrotec.data.webdav.SynologyThumbService
import com.selrotec.data.webdav.WebDAVAccountStore
import com.selrotec.data.webdav.WebDAVService
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.LazyClassKeyMap
import javax.inject.Provider
import okhttp3.OkHttpClient

/** One activity's component: its injector reads [singletonComponent]; view models come from [viewModelProviders]. */
class ActivityComponentImpl(
    @JvmField val singletonComponent: ApplicationComponentImpl,
    @JvmField val activityRetainedComponent: ActivityRetainedCImpl,
) : ActivityComponent, GeneratedComponent,
    DefaultViewModelFactories.ActivityEntryPoint,
    HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
    MainActivity_GeneratedInjector,
    NativeBaiduAuthActivity_GeneratedInjector,
    NativeBaiduBrowserActivity_GeneratedInjector,
    NativeBaiduManageActivity_GeneratedInjector,
    NativeCameraPickerActivity_GeneratedInjector,
    NativeCloudSyncSettingsActivity_GeneratedInjector,
    NativeConfirmOrderActivity_GeneratedInjector,
    NativeCreateFilmRollActivity_GeneratedInjector,
    NativeCreateFilmRollConfirmActivity_GeneratedInjector,
    NativeDevelopmentOrderActivity_GeneratedInjector,
    NativeFilmRollDetailActivity_GeneratedInjector,
    NativeHomeActivity_GeneratedInjector,
    NativeLabListActivity_GeneratedInjector,
    NativeMyOrdersActivity_GeneratedInjector,
    NativePaywallActivity_GeneratedInjector,
    NativePendingOrderDetailActivity_GeneratedInjector,
    NativePhotoDetailActivity_GeneratedInjector,
    NativeSelectFilmRollActivity_GeneratedInjector,
    NativeSettingsActivity_GeneratedInjector,
    NativeWebDAVBrowserActivity_GeneratedInjector,
    NativeWebDAVConfigActivity_GeneratedInjector,
    NativeWebDAVManageActivity_GeneratedInjector {
    /** The @HiltViewModel classes, each built from the singleton bindings. */
    fun viewModelProviders(): Map<String, Provider<ViewModel>> {
        // Every dependency in this map comes from the application component, not the
        // activity-retained one.
        val c = singletonComponent
        // Keys are fully qualified class names. Each Provider builds a new view model on every
        // get, fetching the application component's bindings at that moment.
        return mapOf<String, Provider<ViewModel>>(
            FilmRollViewModel::class.java.name to Provider {
                // FilmRollViewModel takes the widest set of services: repository, context, Gson,
                // sync, Baidu, WebDAV, Synology, auth, Pro, diagnostics, HTTP client, payment,
                // camera store and connectivity. Arguments are positional, so this order must
                // match its constructor.
                FilmRollViewModel(
                    c.filmRepository.get() as FilmRepository, ApplicationContextModule_ProvideContextFactory.provideContext(c.applicationContextModule), c.gson.get() as Gson,
                    c.syncEngine.get() as RollSyncer, c.baiduAuthService.get() as BaiduAuthService, c.baiduNetdiskService.get() as BaiduNetdiskService,
                    c.webDAVService.get() as WebDAVService, c.synologyThumbService.get() as SynologyThumbService,
                    c.deviceAuthManager.get() as DeviceAuthManager, c.apiBackendSettings.get() as ApiBackendSettings, c.proManager.get() as ProManager,
                    c.diagnosticUploadService.get() as DiagnosticUploadService, c.selrotecOkHttpClient.get() as OkHttpClient,
                    c.paymentManager.get() as PaymentManager, c.syncApi.get() as com.selrotec.data.remote.sync.SyncApi,
                    c.homeCameraStore.get() as HomeCameraStore, c.userAuthManager.get() as UserAuthManager,
                    c.networkConnectivityObserver.get() as com.selrotec.data.network.NetworkConnectivityObserver,
                )
            },
            BaiduBrowserViewModel::class.java.name to Provider { BaiduBrowserViewModel(c.baiduAuthService.get() as BaiduAuthService, c.baiduNetdiskService.get() as BaiduNetdiskService) },
            CameraListViewModel::class.java.name to Provider { CameraListViewModel(c.filmRepository.get() as FilmRepository) },
            LocationSearchViewModel::class.java.name to Provider { LocationSearchViewModel(c.filmRepository.get() as FilmRepository) },
            FilmIntroViewModel::class.java.name to Provider { FilmIntroViewModel(c.filmRepository.get() as FilmRepository) },
            WebDavBrowserViewModel::class.java.name to Provider {
                // Besides the WebDAV service and Synology thumbnails, this view model also needs
                // the stored WebDAV accounts.
                WebDavBrowserViewModel(c.webDAVService.get() as WebDAVService, c.webDavAccountStore.get() as WebDAVAccountStore, c.synologyThumbService.get() as SynologyThumbService)
            },
        )
    }

    /**
     * Builds the whole provider map only to read its keys, marking each view model as present.
     * LazyClassKeyMap lets Hilt look these name keys up by Class.
     */
    override fun getViewModelKeys(): Map<Class<*>, Boolean> = LazyClassKeyMap.of(viewModelProviders().mapValues { true })

    /**
     * Each call returns a new builder tied to this activity component.
     */
    override fun getViewModelComponentBuilder(): ViewModelComponentBuilder = ViewModelCBuilder(this)

    /**
     * Joins the key set and the builder into the factory Hilt uses to create this activity's view
     * models.
     */
    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), getViewModelComponentBuilder())
}
