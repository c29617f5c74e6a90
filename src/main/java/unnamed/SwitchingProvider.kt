/*
 * Builds each object of an application-wide dependency graph on request: get() switches on the id
 * this provider was created with and constructs the matching object, pulling every dependency from
 * other providers held by singletonComponent. Construction runs bottom-up, from the application
 * context, the shared Gson, ApiBackendSettings and the interceptors, through OkHttp clients and
 * the Retrofit objects wrapping them, to API proxies and then the managers, stores and services
 * that use them. Objects that refer to each other are wired through DoubleCheck.lazy, which calls
 * get() only on first use and then keeps returning that one object. get() keeps no instance itself
 * and constructs a new object on each call. Any sharing comes from the component's fields, and the
 * interceptor order set here decides what each client's requests pass through.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.room.Room
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.BitmapFactoryDecoder
import coil.decode.ImageDecoderDecoder

import com.selrotec.data.local.AppDatabase
import com.selrotec.data.local.dao.CloudProxyBackfillTaskDao
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.dao.PhotoUploadDao
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.FilmModelDeserializer
import com.selrotec.data.model.FilmType
import com.selrotec.data.model.Lab
import com.selrotec.data.model.LabDeserializer
import com.selrotec.data.network.DiagnosticUploadService
import com.selrotec.data.network.NetworkConnectivityObserver
import com.selrotec.data.remote.ApiBackendSettings
import com.selrotec.data.remote.SelrotecApi
import com.selrotec.data.remote.auth.BaiduAccountPrefsStore
import com.selrotec.data.remote.auth.BaiduAuthService
import com.selrotec.data.remote.auth.DeviceAuthInterceptor
import com.selrotec.data.remote.auth.DeviceAuthManager
import com.selrotec.data.remote.auth.SelrotecUserContextHeaderInterceptor
import com.selrotec.data.remote.auth.ProManager
import com.selrotec.data.remote.baidu.BaiduApi
import com.selrotec.data.remote.baidu.BaiduNetdiskService
import com.selrotec.data.remote.coil.BaiduImageFetcher
import com.selrotec.data.remote.coil.BaiduImageKeyer
import com.selrotec.data.remote.coil.TiffBitmapDecoder
import com.selrotec.data.remote.device.DeviceApi
import com.selrotec.data.remote.interceptor.ApiBackendHostRewriteInterceptor
import com.selrotec.data.remote.interceptor.BaiduRstRetryInterceptor
import com.selrotec.data.remote.interceptor.ConnectivityRetryInterceptor
import com.selrotec.data.remote.interceptor.ImageContentTypeValidatorInterceptor
import com.selrotec.data.remote.interceptor.ImageOriginFallbackInterceptor
import com.selrotec.data.remote.interceptor.NetworkLogInterceptor
import com.selrotec.data.remote.interceptor.TLSRetryInterceptor
import com.selrotec.data.remote.snapshot.DeviceSnapshotService
import com.selrotec.data.remote.subscription.SubscriptionApi
import com.selrotec.data.remote.subscription.SubscriptionDeviceUuidInterceptor
import com.selrotec.data.remote.subscription.UserAuthInterceptor
import com.selrotec.data.remote.sync.SyncApi
import com.selrotec.data.repository.FilmRepository
import com.selrotec.data.webdav.SynologyThumbService
import com.selrotec.data.webdav.WebDAVAccountStore
import com.selrotec.data.webdav.WebDAVService
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions
import dagger.internal.Provider

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers

import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// Creates the application component's bindings, selected by switch id.
class SwitchingProvider<T>(
  @JvmField val singletonComponent: ApplicationComponentImpl,
  private val switchId: Int
) : Provider<T> {
  /**
   * T is erased at runtime, so the final cast to T cannot be checked here; this suppression covers
   * that cast.
   */
  @Suppress("UNCHECKED_CAST")
  override fun get(): T {
    // Local aliases used only by the timeout settings of the clients built in cases 3, 11, 27, 45
    // and 64.
    val minutes = TimeUnit.MINUTES
    val seconds = TimeUnit.SECONDS
    // Each id must build the type its field on the component expects. An id outside 0..67 throws
    // AssertionError.
    val instance: Any = when (switchId) {
      // Cases 0, 50, 52 and 53 hand this provider, and through it singletonComponent, to
      // WorkerProvider with an index of 0 to 3; this provider builds nothing more for those ids.
      0 -> WorkerProvider(this, 0)
      1 -> {
        // SyncApi shares singletonComponent.retrofit with SubscriptionApi in case 9, so both
        // proxies send through the same client and the same Gson converter.
        val retrofit = singletonComponent.retrofit.get() as Retrofit
        // checkNotNullFromProvides throws NullPointerException on a null value, so a
        // provides-style binding can never yield null; many cases below use the same guard.
        Preconditions.checkNotNullFromProvides(retrofit.create(SyncApi::class.java))
      }
      2 -> {
        val client = singletonComponent.subscriptionOkHttpClient.get() as OkHttpClient
        val gson = singletonComponent.gson.get() as Gson
        // Relative paths in the API interfaces resolve against this base URL before any
        // interceptor sees the request; Retrofit rejects a base URL that does not end in "/", so
        // the trailing slash must stay.
        val retrofit = Retrofit.Builder().baseUrl("https://app-backend.example/").client(client)
          .addConverterFactory(GsonConverterFactory.create(gson)).build()
        Preconditions.checkNotNullFromProvides(retrofit)
      }
      // The client that case 2 wraps in Retrofit is fetched from subscriptionOkHttpClient; this
      // case builds a client with the subscription logger tag and the full set of backend auth
      // interceptors.
      3 -> {
        val hostRewriteInterceptor = singletonComponent.apiBackendHostRewriteInterceptor.get() as ApiBackendHostRewriteInterceptor
        val baseInterceptor = singletonComponent.baseInterceptor.get() as Interceptor
        val userContextInterceptor = singletonComponent.userContextHeaderInterceptor.get() as SelrotecUserContextHeaderInterceptor
        val networkLogInterceptor = singletonComponent.networkLogInterceptor.get() as NetworkLogInterceptor
        // Built here rather than taken from the component, so each client from case 3 or 27 gets
        // its own DeviceAuthInterceptor. It receives the deviceAuthManager provider itself and
        // UserAuthManager only as a lazy, so building this client constructs neither.
        // UserAuthManager in turn needs SubscriptionApi proxies that run over OkHttp clients.
        val deviceAuthInterceptor = DeviceAuthInterceptor(singletonComponent.deviceAuthManager, DoubleCheck.lazy(singletonComponent.userAuthManager))
        val deviceUuidInterceptor = singletonComponent.subscriptionDeviceUuidInterceptor.get() as SubscriptionDeviceUuidInterceptor
        val userAuthInterceptor = singletonComponent.userAuthInterceptor.get() as UserAuthInterceptor
        val connectivityRetryInterceptor = singletonComponent.connectivityRetryInterceptor.get() as ConnectivityRetryInterceptor
        // The tag passed to TaggedHttpLogger marks this client's log lines. BASIC logs only
        // request and response lines, with no headers or bodies.
        val loggingInterceptor = HttpLoggingInterceptor(TaggedHttpLogger("SubOkHttp"))
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        // The argument picks the RequestInterceptor variant. Case 6 uses 0 and case 64 uses 1 for
        // the same class.
        val variantInterceptor = RequestInterceptor(2)
        // OkHttp runs application interceptors in the order added on the way out and in reverse on
        // the way back. The logger therefore sees each request before RequestInterceptor, the host
        // rewrite and the auth interceptors change it, and sees the response after all of them.
        // networkLogInterceptor, added last, sees the request with everything the others added.
        // Timeouts are 30 s to connect and 60 s to read and write.
        Preconditions.checkNotNullFromProvides(OkHttpClient.Builder()
          .addInterceptor(loggingInterceptor).addInterceptor(variantInterceptor).addInterceptor(hostRewriteInterceptor)
          .addInterceptor(connectivityRetryInterceptor).addInterceptor(baseInterceptor).addInterceptor(userContextInterceptor)
          .addInterceptor(deviceAuthInterceptor).addInterceptor(deviceUuidInterceptor).addInterceptor(userAuthInterceptor)
          .addInterceptor(networkLogInterceptor).connectTimeout(30L, seconds).readTimeout(60L, seconds)
          .writeTimeout(60L, seconds).build())
      }
      // Every client that takes this interceptor from the component, in cases 3, 11, 18, 27 and
      // 45, is affected by the ApiBackendSettings it is built from; the WebDAV client of case 64
      // is not.
      4 -> ApiBackendHostRewriteInterceptor(singletonComponent.apiBackendSettings.get() as ApiBackendSettings)
      // ApiBackendSettings needs only the application context, and it is handed on to
      // DeviceAuthManager, FilmRepository, ImageOriginFallbackInterceptor, DeviceSnapshotService
      // and DiagnosticUploadService as well as the host rewrite.
      5 -> ApiBackendSettings(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule))
      // Returned as the plain Interceptor interface. The other interceptor cases return their
      // concrete classes, which is why callers of baseInterceptor cast only to Interceptor.
      6 -> Preconditions.checkNotNullFromProvides<Interceptor>(RequestInterceptor(0))
      // Both managers are wrapped lazily, so creating this header interceptor constructs neither
      // UserAuthManager nor UserDeviceManager until a request first needs them.
      7 -> SelrotecUserContextHeaderInterceptor(DoubleCheck.lazy(singletonComponent.userAuthManager), DoubleCheck.lazy(singletonComponent.userDeviceManager))
      8 -> {
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        // The two SubscriptionApi proxies come from different Retrofit objects, retrofit and
        // authRefreshRetrofit. Calls made through each can therefore run over a different client
        // and interceptor chain.
        val subscriptionApi = singletonComponent.subscriptionApi.get() as SubscriptionApi
        val authRefreshSubscriptionApi = singletonComponent.authRefreshSubscriptionApi.get() as SubscriptionApi
        val gson = singletonComponent.gson.get() as Gson
        val userDeviceManager = singletonComponent.userDeviceManager.get() as UserDeviceManager
        val deviceAuthManager = DoubleCheck.lazy(singletonComponent.deviceAuthManager)
        val entitlementManager = singletonComponent.entitlementManager.get() as EntitlementManager
        val proManager = singletonComponent.proManager.get() as ProManager
        val subscriptionManager = singletonComponent.subscriptionManager.get() as SubscriptionManager
        // The lazies defer FilmRepository, CacheExpiry, LocalProfileStore, PaymentManager,
        // BaiduAuthService and DeviceAuthManager until UserAuthManager first uses them.
        // BaiduAuthService (case 40) fetches userAuthManager eagerly, and SyncEngine (case 32),
        // reached from FilmRepository, does too, so these wrappers are what let each side refer to
        // the other.
        val filmRepository = DoubleCheck.lazy(singletonComponent.filmRepository)
        val cacheExpiry = DoubleCheck.lazy(singletonComponent.cacheExpiry)
        val localProfileStore = DoubleCheck.lazy(singletonComponent.localProfileStore)
        val paymentManager = DoubleCheck.lazy(singletonComponent.paymentManager)
        val baiduAuthService = DoubleCheck.lazy(singletonComponent.baiduAuthService)
        UserAuthManager(context, subscriptionApi, authRefreshSubscriptionApi, gson, userDeviceManager, deviceAuthManager,
          entitlementManager, proManager, subscriptionManager, filmRepository, cacheExpiry, localProfileStore,
          paymentManager, baiduAuthService)
      }
      9 -> {
        val retrofit = singletonComponent.retrofit.get() as Retrofit
        // Same interface as case 10 but bound to singletonComponent.retrofit, whose client carries
        // the user and device auth interceptors only if it is the client built in case 3.
        Preconditions.checkNotNullFromProvides(retrofit.create(SubscriptionApi::class.java))
      }
      10 -> {
        // authRefreshRetrofit gives this second SubscriptionApi proxy its own client, separate
        // from the one in case 9.
        val retrofit = singletonComponent.authRefreshRetrofit.get() as Retrofit
        Preconditions.checkNotNullFromProvides(retrofit.create(SubscriptionApi::class.java))
      }
      11 -> {
        val hostRewriteInterceptor = singletonComponent.apiBackendHostRewriteInterceptor.get() as ApiBackendHostRewriteInterceptor
        val baseInterceptor = singletonComponent.baseInterceptor.get() as Interceptor
        val networkLogInterceptor = singletonComponent.networkLogInterceptor.get() as NetworkLogInterceptor
        val gson = singletonComponent.gson.get() as Gson
        val loggingInterceptor = HttpLoggingInterceptor(TaggedHttpLogger("AuthRefreshOkHttp"))
        // Bodies of token refresh calls carry credentials, so only request lines are logged.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        // The client is built inline and not kept in any component field, so no other binding
        // shares it. It has no DeviceAuthInterceptor, UserAuthInterceptor or
        // ConnectivityRetryInterceptor, so a refresh call is not itself passed through the auth
        // interceptors. All three timeouts are 30 s.
        val builder = OkHttpClient.Builder().addInterceptor(loggingInterceptor)
          .addInterceptor(hostRewriteInterceptor).addInterceptor(baseInterceptor).addInterceptor(networkLogInterceptor)
          .connectTimeout(30L, seconds).readTimeout(30L, seconds).writeTimeout(30L, seconds)
        val retrofit = Retrofit.Builder().baseUrl("https://app-backend.example/")
          .client(builder.build()).addConverterFactory(GsonConverterFactory.create(gson)).build()
        Preconditions.checkNotNullFromProvides(retrofit)
      }
      // The one NetworkLogInterceptor from the component is added last, or next to last in case
      // 45, in every backend client, so it sees requests after most other interceptors have
      // changed them.
      12 -> Preconditions.checkNotNullFromProvides(NetworkLogInterceptor())
      13 -> {
        // setLenient lets Gson accept JSON that strict parsing rejects, such as unquoted names.
        // The three registered adapters take over parsing of FilmModel, Lab and FilmType wherever
        // this shared Gson is used, including every Retrofit converter here.
        val gson = GsonBuilder().setLenient()
          .registerTypeAdapter(FilmModel::class.java, FilmModelDeserializer())
          .registerTypeAdapter(Lab::class.java, LabDeserializer())
          .registerTypeAdapter(FilmType::class.java, FilmTypeAdapter()).create()
        Preconditions.checkNotNullFromProvides(gson)
      }
      // UserDeviceManager needs only the context, and most consumers (cases 7, 47, 48) take it
      // lazily.
      14 -> UserDeviceManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule))
      15 -> {
        val deviceApi = singletonComponent.deviceApi.get() as DeviceApi
        val gson = singletonComponent.gson.get() as Gson
        val preferences = singletonComponent.deviceAuthPrefs.get() as SharedPreferences
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val settings = singletonComponent.apiBackendSettings.get() as ApiBackendSettings
        // Every dependency is fetched eagerly, so constructing DeviceAuthManager also builds
        // DeviceApi, its Retrofit and client, and the encrypted preferences of case 20.
        DeviceAuthManager(deviceApi, gson, preferences, context, settings)
      }
      16 -> {
        // DeviceApi is a proxy on deviceRetrofit, separate from the subscription and main backend
        // Retrofits.
        val retrofit = singletonComponent.deviceRetrofit.get() as Retrofit
        Preconditions.checkNotNullFromProvides(retrofit.create(DeviceApi::class.java))
      }
      17 -> {
        // deviceOkHttpClient is also given to LocationSearchClient in case 59, so both send
        // through the same interceptor chain.
        val client = singletonComponent.deviceOkHttpClient.get() as OkHttpClient
        val gson = singletonComponent.gson.get() as Gson
        val retrofit = Retrofit.Builder().baseUrl("https://app-backend.example/").client(client)
          .addConverterFactory(GsonConverterFactory.create(gson)).build()
        Preconditions.checkNotNullFromProvides(retrofit)
      }
      18 -> {
        val hostRewriteInterceptor = singletonComponent.apiBackendHostRewriteInterceptor.get() as ApiBackendHostRewriteInterceptor
        val baseInterceptor = singletonComponent.baseInterceptor.get() as Interceptor
        val networkLogInterceptor = singletonComponent.networkLogInterceptor.get() as NetworkLogInterceptor
        val connectivityRetryInterceptor = singletonComponent.connectivityRetryInterceptor.get() as ConnectivityRetryInterceptor
        val loggingInterceptor = HttpLoggingInterceptor(TaggedHttpLogger("DeviceOkHttp"))
        // Device auth responses carry tokens, so only request lines are logged.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        // No timeouts are set, so OkHttp's defaults of 10 s each for connect, read and write
        // apply. There are no auth interceptors, and the logger, first in the chain, sees each
        // request before the host rewrite changes it.
        Preconditions.checkNotNullFromProvides(OkHttpClient.Builder()
          .addInterceptor(loggingInterceptor).addInterceptor(hostRewriteInterceptor).addInterceptor(connectivityRetryInterceptor)
          .addInterceptor(baseInterceptor).addInterceptor(networkLogInterceptor).build())
      }
      // The same ConnectivityRetryInterceptor instance sits right after the host rewrite in every
      // client that has one (cases 3, 18, 27 and 45).
      19 -> Preconditions.checkNotNullFromProvides(ConnectivityRetryInterceptor())
      20 -> {
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val preferences: SharedPreferences = try {
          // MasterKey holds an AES-256-GCM key in the Android Keystore. Preference names are
          // encrypted with deterministic AES-256-SIV so the same name always maps to the same
          // stored key, and values use AES-256-GCM.
          val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
          EncryptedSharedPreferences.create(context, "device_auth_prefs", masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
        } catch (e: Exception) {
          // Unreadable encrypted prefs are dropped and created anew.
          Log.w("AppModule", "DeviceAuthPrefs corrupted, recreating", e)
          // Deleting the file drops every stored entry, so DeviceAuthManager starts from empty
          // preferences. The second create is outside any try, so if it also fails, the exception
          // leaves get().
          context.deleteSharedPreferences("device_auth_prefs")
          val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
          EncryptedSharedPreferences.create(context, "device_auth_prefs", masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
        }
        Preconditions.checkNotNullFromProvides(preferences)
      }
      // EntitlementManager needs only the context; ProManager, SubscriptionManager,
      // UserAuthManager, CommerceManager and DeviceSnapshotService all fetch it eagerly.
      21 -> EntitlementManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule))
      22 -> {
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val entitlementManager = singletonComponent.entitlementManager.get() as EntitlementManager
        // ProManager is built on EntitlementManager, so requesting it first constructs
        // EntitlementManager.
        ProManager(context, entitlementManager)
      }
      23 -> {
        val subscriptionApi = singletonComponent.subscriptionApi.get() as SubscriptionApi
        val entitlementManager = singletonComponent.entitlementManager.get() as EntitlementManager
        val userDeviceManager = singletonComponent.userDeviceManager.get() as UserDeviceManager
        val proManager = singletonComponent.proManager.get() as ProManager
        // Every dependency is eager, so the SubscriptionApi chain, EntitlementManager,
        // UserDeviceManager and ProManager all exist before SubscriptionManager.
        SubscriptionManager(subscriptionApi, entitlementManager, userDeviceManager, proManager)
      }
      24 -> {
        val selrotecApi = singletonComponent.selrotecApi.get() as SelrotecApi
        val filmRollDao: FilmRollDao = singletonComponent.filmRollDao()
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val gson = singletonComponent.gson.get() as Gson
        val proManager = singletonComponent.proManager.get() as ProManager
        val settings = singletonComponent.apiBackendSettings.get() as ApiBackendSettings
        val serverConfigStore = singletonComponent.serverConfigStore.get() as ServerConfigStore
        val deviceAuthManager = singletonComponent.deviceAuthManager.get() as DeviceAuthManager
        // SyncEngine is lazy because SyncEngine (case 32) fetches filmRepository eagerly; without
        // the wrapper, building either one would require the other first.
        val syncEngine = DoubleCheck.lazy(singletonComponent.syncEngine)
        // filmRollDao() is a method on the component rather than a provider field; SyncEngine and
        // CloudProxyBackfillStore use the same accessor.
        FilmRepository(selrotecApi, filmRollDao, context, gson, proManager, settings, serverConfigStore, deviceAuthManager, syncEngine)
      }
      25 -> {
        val retrofit = singletonComponent.selrotecRetrofit.get() as Retrofit
        // SelrotecApi is also used by CacheExpiry, DeviceSnapshotService and FilmRepository.
        Preconditions.checkNotNullFromProvides(retrofit.create(SelrotecApi::class.java))
      }
      26 -> {
        val client = singletonComponent.selrotecOkHttpClient.get() as OkHttpClient
        val gson = singletonComponent.gson.get() as Gson
        // This Retrofit wraps selrotecOkHttpClient, the same client given to the image loader,
        // DiagnosticUploadService and PhotoSplitter.
        val retrofit = Retrofit.Builder().baseUrl("https://app-backend.example/").client(client)
          .addConverterFactory(GsonConverterFactory.create(gson)).build()
        Preconditions.checkNotNullFromProvides(retrofit)
      }
      27 -> {
        val hostRewriteInterceptor = singletonComponent.apiBackendHostRewriteInterceptor.get() as ApiBackendHostRewriteInterceptor
        val baseInterceptor = singletonComponent.baseInterceptor.get() as Interceptor
        val userContextInterceptor = singletonComponent.userContextHeaderInterceptor.get() as SelrotecUserContextHeaderInterceptor
        val deviceAuthInterceptor = DeviceAuthInterceptor(singletonComponent.deviceAuthManager, DoubleCheck.lazy(singletonComponent.userAuthManager))
        val networkLogInterceptor = singletonComponent.networkLogInterceptor.get() as NetworkLogInterceptor
        val tlsRetryInterceptor = singletonComponent.tlsRetryInterceptor.get() as TLSRetryInterceptor
        val imageOriginFallbackInterceptor = singletonComponent.imageOriginFallbackInterceptor.get() as ImageOriginFallbackInterceptor
        val imageContentTypeValidatorInterceptor = singletonComponent.imageContentTypeValidatorInterceptor.get() as ImageContentTypeValidatorInterceptor
        val connectivityRetryInterceptor = singletonComponent.connectivityRetryInterceptor.get() as ConnectivityRetryInterceptor
        val loggingInterceptor = HttpLoggingInterceptor(TaggedHttpLogger("OkHttp"))
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        // On the way back, interceptors run in reverse, so ImageContentTypeValidatorInterceptor
        // sees a response before TLSRetryInterceptor, DeviceAuthInterceptor and
        // ImageOriginFallbackInterceptor do. The host rewrite runs before the image-origin
        // fallback, and the read and write timeouts are 5 minutes against 60 s in case 3.
        Preconditions.checkNotNullFromProvides(OkHttpClient.Builder()
          .addInterceptor(loggingInterceptor).addInterceptor(hostRewriteInterceptor).addInterceptor(connectivityRetryInterceptor)
          .addInterceptor(baseInterceptor).addInterceptor(userContextInterceptor).addInterceptor(imageOriginFallbackInterceptor)
          .addInterceptor(deviceAuthInterceptor).addInterceptor(tlsRetryInterceptor).addInterceptor(imageContentTypeValidatorInterceptor)
          .addInterceptor(networkLogInterceptor).connectTimeout(30L, seconds).readTimeout(5L, minutes)
          .writeTimeout(5L, minutes).build())
      }
      28 -> Preconditions.checkNotNullFromProvides(TLSRetryInterceptor())
      29 -> {
        val settings = singletonComponent.apiBackendSettings.get() as ApiBackendSettings
        // The fallback interceptor reads the same ApiBackendSettings as the host rewrite in case
        // 4.
        Preconditions.checkNotNullFromProvides(ImageOriginFallbackInterceptor(settings))
      }
      30 -> Preconditions.checkNotNullFromProvides(ImageContentTypeValidatorInterceptor())
      // ServerConfigStore takes the context and the shared Gson, and FilmRepository fetches it
      // eagerly.
      31 -> ServerConfigStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule), singletonComponent.gson.get() as Gson)
      32 -> {
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val syncApi = singletonComponent.syncApi.get() as SyncApi
        val filmRollDao: FilmRollDao = singletonComponent.filmRollDao()
        val database = singletonComponent.appDatabase.get() as AppDatabase
        // The DAO comes straight from the database object rather than from a component binding,
        // guarded against null like a provides method.
        val photoUploadDao: PhotoUploadDao = Preconditions.checkNotNullFromProvides(database.photoUploadDao())
        val userAuthManager = singletonComponent.userAuthManager.get() as UserAuthManager
        val filmRepository = singletonComponent.filmRepository.get() as FilmRepository
        val photoStore = singletonComponent.photoStore.get() as PhotoStore
        val homeCameraStore = singletonComponent.homeCameraStore.get() as HomeCameraStore
        val cloudProxyBackfillStore = singletonComponent.cloudProxyBackfillStore.get() as CloudProxyBackfillStore
        val gson = singletonComponent.gson.get() as Gson
        // Every dependency is fetched eagerly, including UserAuthManager and FilmRepository. Those
        // two take SyncEngine or its dependents lazily, so requesting SyncEngine first still
        // builds the whole graph.
        SyncEngine(context, syncApi, filmRollDao, photoUploadDao, userAuthManager, filmRepository, photoStore,
          homeCameraStore, cloudProxyBackfillStore, gson, singletonComponent.filmModelFavoritesStore.get() as FilmModelFavoritesStore)
      }
      33 -> {
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        // Room stores the database in a file of this name under the app's database directory.
        val builder = Room.databaseBuilder(context, AppDatabase::class.java, "selrotec.db")
        // Room applies these steps in sequence. A file at version 10, for example, runs
        // MIGRATION_10_11, then 11_12, and so on up to the version declared on AppDatabase.
        builder.addMigrations(AppDatabase.MIGRATION_4_5, AppDatabase.MIGRATION_5_6, AppDatabase.MIGRATION_6_7,
          AppDatabase.MIGRATION_7_8, AppDatabase.MIGRATION_8_9, AppDatabase.MIGRATION_9_10, AppDatabase.MIGRATION_10_11,
          AppDatabase.MIGRATION_11_12, AppDatabase.MIGRATION_12_13, AppDatabase.MIGRATION_13_14, AppDatabase.MIGRATION_14_15,
          AppDatabase.MIGRATION_15_16, AppDatabase.MIGRATION_16_17, AppDatabase.MIGRATION_17_18, AppDatabase.MIGRATION_18_19,
          AppDatabase.MIGRATION_19_20, AppDatabase.MIGRATION_20_21, AppDatabase.MIGRATION_21_22, AppDatabase.MIGRATION_22_23,
          AppDatabase.MIGRATION_23_24, AppDatabase.MIGRATION_24_25, AppDatabase.MIGRATION_25_26, AppDatabase.MIGRATION_26_27,
          AppDatabase.MIGRATION_27_28, AppDatabase.MIGRATION_28_29, AppDatabase.MIGRATION_29_30, AppDatabase.MIGRATION_30_31,
          AppDatabase.MIGRATION_31_32, AppDatabase.MIGRATION_32_33)
        // When no chain of migrations reaches the declared version, Room drops and recreates every
        // table instead of failing, and all stored data is lost. A file at version 3, for example,
        // has no migration starting at 3.
        builder.fallbackToDestructiveMigration()
        // build() does not open the file. Opening, and any migration or destructive reset, happen
        // on first access through a DAO.
        Preconditions.checkNotNullFromProvides(builder.build() as AppDatabase)
      }
      34 -> {
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val gson = singletonComponent.gson.get() as Gson
        val userAuthManager = singletonComponent.userAuthManager.get() as UserAuthManager
        // PhotoStore and HomeCameraStore (case 35) take the same three dependencies, and both are
        // fetched eagerly by SyncEngine.
        PhotoStore(context, gson, userAuthManager)
      }
      35 -> {
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val gson = singletonComponent.gson.get() as Gson
        val userAuthManager = singletonComponent.userAuthManager.get() as UserAuthManager
        HomeCameraStore(context, gson, userAuthManager)
      }
      36 -> {
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val filmRollDao: FilmRollDao = singletonComponent.filmRollDao()
        val database = singletonComponent.appDatabase.get() as AppDatabase
        // The backfill task DAO comes from the same AppDatabase as the photo upload DAO in case
        // 32.
        val backfillTaskDao: CloudProxyBackfillTaskDao = Preconditions.checkNotNullFromProvides(database.cloudProxyBackfillTaskDao())
        val userAuthManager = singletonComponent.userAuthManager.get() as UserAuthManager
        val gson = singletonComponent.gson.get() as Gson
        CloudProxyBackfillStore(context, filmRollDao, backfillTaskDao, userAuthManager, gson)
      }
      37 -> {
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val selrotecApi = singletonComponent.selrotecApi.get() as SelrotecApi
        // UserAuthManager takes CacheExpiry only lazily, so creating it does not pull SelrotecApi
        // into UserAuthManager's construction.
        CacheExpiry(context, selrotecApi)
      }
      38 -> LocalProfileStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule))
      // PaymentManager fetches SubscriptionApi and SubscriptionManager eagerly, while
      // UserAuthManager holds PaymentManager lazily.
      39 -> PaymentManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule),
        singletonComponent.subscriptionApi.get() as SubscriptionApi, singletonComponent.subscriptionManager.get() as SubscriptionManager)
      // BaiduNetdiskService is lazy because BaiduNetdiskService (case 42) fetches baiduAuthService
      // eagerly; the wrapper lets the two refer to each other.
      40 -> BaiduAuthService(singletonComponent.baiduAccountPrefsStore.get() as BaiduAccountPrefsStore, DoubleCheck.lazy(singletonComponent.baiduNetdiskService),
        singletonComponent.userAuthManager.get() as UserAuthManager, singletonComponent.baiduOkHttpClient.get() as OkHttpClient)
      41 -> BaiduAccountPrefsStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule))
      42 -> {
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val baiduApi = singletonComponent.baiduApi.get() as BaiduApi
        val baiduAuthService = singletonComponent.baiduAuthService.get() as BaiduAuthService
        val client = singletonComponent.baiduOkHttpClient.get() as OkHttpClient
        // This service and BaiduAuthService both receive baiduOkHttpClient directly as well as
        // through BaiduApi.
        BaiduNetdiskService(context, baiduApi, baiduAuthService, client)
      }
      43 -> {
        val retrofit = singletonComponent.baiduRetrofit.get() as Retrofit
        Preconditions.checkNotNullFromProvides(retrofit.create(BaiduApi::class.java))
      }
      44 -> {
        val client = singletonComponent.baiduOkHttpClient.get() as OkHttpClient
        val gson = singletonComponent.gson.get() as Gson
        // Unlike the other Retrofits here, this one has a third-party base URL and sends through
        // baiduOkHttpClient.
        val retrofit = Retrofit.Builder().baseUrl("https://pan.baidu.com/").client(client)
          .addConverterFactory(GsonConverterFactory.create(gson)).build()
        Preconditions.checkNotNullFromProvides(retrofit)
      }
      45 -> {
        val hostRewriteInterceptor = singletonComponent.apiBackendHostRewriteInterceptor.get() as ApiBackendHostRewriteInterceptor
        val networkLogInterceptor = singletonComponent.networkLogInterceptor.get() as NetworkLogInterceptor
        val rstRetryInterceptor = singletonComponent.baiduRstRetryInterceptor.get() as BaiduRstRetryInterceptor
        val connectivityRetryInterceptor = singletonComponent.connectivityRetryInterceptor.get() as ConnectivityRetryInterceptor
        val loggingInterceptor = HttpLoggingInterceptor(TaggedHttpLogger("BaiduOkHttp"))
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        // These limits apply only to calls enqueued asynchronously; synchronous execute() calls
        // are not counted. With 20 calls already running, a 21st waits in the dispatcher's queue,
        // and a 5th concurrent call to one host also waits.
        val dispatcher = Dispatcher()
        dispatcher.maxRequests = 20
        dispatcher.maxRequestsPerHost = 4
        // BaiduRequestInterceptor is added last, so it runs closest to the network, and no earlier
        // interceptor, including networkLogInterceptor, sees what it adds. This client has no
        // backend auth interceptors; its host rewrite applies only to a Baidu host given an origin
        // of its own. At Level.NONE the HttpLoggingInterceptor passes calls through without logging.
        Preconditions.checkNotNullFromProvides(OkHttpClient.Builder()
          .dispatcher(dispatcher).addInterceptor(loggingInterceptor).addInterceptor(hostRewriteInterceptor).addInterceptor(connectivityRetryInterceptor)
          .addInterceptor(rstRetryInterceptor).addInterceptor(networkLogInterceptor).addInterceptor(BaiduRequestInterceptor())
          .connectTimeout(30L, seconds).readTimeout(5L, minutes).writeTimeout(5L, minutes).build())
      }
      // BaiduRstRetryInterceptor is used only by the client of case 45.
      46 -> Preconditions.checkNotNullFromProvides(BaiduRstRetryInterceptor())
      // The device manager is lazy, so the interceptor can be built before UserDeviceManager
      // exists.
      47 -> SubscriptionDeviceUuidInterceptor(DoubleCheck.lazy(singletonComponent.userDeviceManager))
      // Both managers are lazy, which keeps UserAuthManager out of the construction of any client
      // using this interceptor.
      48 -> UserAuthInterceptor(DoubleCheck.lazy(singletonComponent.userAuthManager), DoubleCheck.lazy(singletonComponent.userDeviceManager))
      // ThumbUploadClient sends through the same SyncApi proxy as SyncEngine.
      49 -> ThumbUploadClient(singletonComponent.syncApi.get() as SyncApi)
      50 -> WorkerProvider(this, 1)
      // PhotoDownloadWorkerFactory takes no dependencies from the component.
      51 -> PhotoDownloadWorkerFactory()
      52 -> WorkerProvider(this, 2)
      53 -> WorkerProvider(this, 3)
      54 -> {
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val client = singletonComponent.selrotecOkHttpClient.get() as OkHttpClient
        // Same application context as the one above, fetched a second time for the fetcher
        // factory.
        val fetcherContext: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val baiduAuthService = singletonComponent.baiduAuthService.get() as BaiduAuthService
        val baiduClient = singletonComponent.baiduOkHttpClient.get() as OkHttpClient
        val fetcherFactory = BaiduImageFetcher.Factory(fetcherContext, baiduAuthService, baiduClient)
        // Image loads that fall to Coil's built-in network fetcher go through this client and its
        // interceptor chain.
        val builder = ImageLoader.Builder(context).okHttpClient(client)
        val registryBuilder = ComponentRegistry.Builder()
        // Coil runs its interceptors before any fetcher or decoder is chosen.
        registryBuilder.add(OssProcessInterceptor())
        // Coil asks fetcher factories added here before its built-in ones, and a factory that
        // returns null passes the Uri on to the next. BaiduImageKeyer supplies cache keys for Uri
        // data.
        registryBuilder.add(fetcherFactory, Uri::class.java)
        registryBuilder.add(BaiduImageKeyer(), Uri::class.java)
        // Added before the platform decoder, so TiffBitmapDecoder.Factory is asked first for every
        // image.
        registryBuilder.add(TiffBitmapDecoder.Factory())
        // ImageDecoder exists from API 28. Older devices fall back to BitmapFactory.
        if (Build.VERSION.SDK_INT >= 28) {
          registryBuilder.add(ImageDecoderDecoder.Factory())
        } else {
          registryBuilder.add(BitmapFactoryDecoder.Factory())
        }
        // At most 6 interceptor coroutines and 4 decodes run at once, however large the underlying
        // dispatchers are. Network loads that no registered fetcher takes go through
        // selrotecOkHttpClient, with its 5-minute read timeout.
        Preconditions.checkNotNullFromProvides(builder.components(registryBuilder.build())
          .interceptorDispatcher(Dispatchers.IO.limitedParallelism(6))
          .decoderDispatcher(Dispatchers.IO.limitedParallelism(4))
          .memoryCache(ImageCacheFactory(context, 0)).diskCache(ImageCacheFactory(context, 1))
          .crossfade(false).build())
      }
      55 -> {
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val proManager = singletonComponent.proManager.get() as ProManager
        val entitlementManager = singletonComponent.entitlementManager.get() as EntitlementManager
        val paymentManager = singletonComponent.paymentManager.get() as PaymentManager
        val subscriptionManager = singletonComponent.subscriptionManager.get() as SubscriptionManager
        val userAuthManager = singletonComponent.userAuthManager.get() as UserAuthManager
        val subscriptionApi = singletonComponent.subscriptionApi.get() as SubscriptionApi
        val userDeviceManager = singletonComponent.userDeviceManager.get() as UserDeviceManager
        // Every dependency is fetched eagerly, so CommerceManager's construction builds most of
        // the account and payment graph.
        CommerceManager(context, proManager, entitlementManager, paymentManager, subscriptionManager, userAuthManager,
          subscriptionApi, userDeviceManager)
      }
      56 -> {
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val syncEngine = singletonComponent.syncEngine.get() as SyncEngine
        val userAuthManager = singletonComponent.userAuthManager.get() as UserAuthManager
        // SyncScheduler fetches SyncEngine eagerly, and with it the stores and repository
        // SyncEngine needs.
        SyncScheduler(context, syncEngine, userAuthManager)
      }
      57 -> {
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val selrotecApi = singletonComponent.selrotecApi.get() as SelrotecApi
        val deviceAuthManager = singletonComponent.deviceAuthManager.get() as DeviceAuthManager
        val filmRepository = singletonComponent.filmRepository.get() as FilmRepository
        val entitlementManager = singletonComponent.entitlementManager.get() as EntitlementManager
        val proManager = singletonComponent.proManager.get() as ProManager
        val subscriptionManager = singletonComponent.subscriptionManager.get() as SubscriptionManager
        val baiduAuthService = singletonComponent.baiduAuthService.get() as BaiduAuthService
        val accountStore = singletonComponent.webDavAccountStore.get() as WebDAVAccountStore
        val settings = singletonComponent.apiBackendSettings.get() as ApiBackendSettings
        // All ten dependencies are eager, so building this service also builds WebDAVAccountStore,
        // BaiduAuthService and the FilmRepository chain.
        DeviceSnapshotService(context, selrotecApi, deviceAuthManager, filmRepository, entitlementManager, proManager,
          subscriptionManager, baiduAuthService, accountStore, settings)
      }
      58 -> {
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val gson = singletonComponent.gson.get() as Gson
        // WebDAVAccountStore uses the shared Gson and is read by SynologyThumbService,
        // WebDAVService and DeviceSnapshotService.
        WebDAVAccountStore(context, gson)
      }
      // LocationSearchClient shares deviceOkHttpClient with the device Retrofit of case 17.
      59 -> LocationSearchClient(singletonComponent.deviceOkHttpClient.get() as OkHttpClient)
      60 -> {
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val client = singletonComponent.selrotecOkHttpClient.get() as OkHttpClient
        val deviceAuthManager = singletonComponent.deviceAuthManager.get() as DeviceAuthManager
        val userAuthManager = singletonComponent.userAuthManager.get() as UserAuthManager
        val subscriptionManager = singletonComponent.subscriptionManager.get() as SubscriptionManager
        val syncEngine = singletonComponent.syncEngine.get() as SyncEngine
        val settings = singletonComponent.apiBackendSettings.get() as ApiBackendSettings
        // Diagnostic uploads use the selrotec client, so they get its interceptors and 5-minute read
        // and write timeouts.
        DiagnosticUploadService(context, client, deviceAuthManager, userAuthManager, subscriptionManager, syncEngine, settings)
      }
      61 -> LocalCameraThumbnailStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule))
      // NetworkConnectivityObserver needs only the context.
      62 -> NetworkConnectivityObserver(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule))
      63 -> {
        val accountStore = singletonComponent.webDavAccountStore.get() as WebDAVAccountStore
        val client = singletonComponent.webDavOkHttpClient.get() as OkHttpClient
        // SynologyThumbService and WebDAVService (case 65) share webDavOkHttpClient and the
        // account store.
        SynologyThumbService(accountStore, client)
      }
      64 -> {
        val loggingInterceptor = HttpLoggingInterceptor(TaggedHttpLogger("WebDAVOkHttp"))
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        // The client of case 64 uses none of the component's interceptors: there is no host
        // rewrite, auth or connectivity retry, and connectTimeout is 60 s.
        val variantInterceptor = RequestInterceptor(1)
        // Offering only HTTP/1.1 means HTTP/2 is never negotiated with the WebDAV server.
        // RequestInterceptor runs before the logger here, the reverse of case 3, though at
        // Level.NONE nothing is logged.
        Preconditions.checkNotNullFromProvides(OkHttpClient.Builder()
          .addInterceptor(variantInterceptor).addInterceptor(loggingInterceptor)
          .protocols(listOf(Protocol.HTTP_1_1)).connectTimeout(60L, seconds)
          .readTimeout(5L, minutes).writeTimeout(5L, minutes).build())
      }
      65 -> {
        val accountStore = singletonComponent.webDavAccountStore.get() as WebDAVAccountStore
        val client = singletonComponent.webDavOkHttpClient.get() as OkHttpClient
        WebDAVService(accountStore, client)
      }
      66 -> {
        val context: Context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule)
        val gson = singletonComponent.gson.get() as Gson
        val client = singletonComponent.selrotecOkHttpClient.get() as OkHttpClient
        val netdiskService = singletonComponent.baiduNetdiskService.get() as BaiduNetdiskService
        // PhotoSplitter fetches BaiduNetdiskService eagerly, which also builds BaiduAuthService,
        // and it downloads through selrotecOkHttpClient.
        PhotoSplitter(context, gson, client, netdiskService)
      }
      // FilmModelFavoritesStore needs only the context, and SyncEngine fetches it eagerly.
      67 -> FilmModelFavoritesStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule))
      else -> throw AssertionError(switchId)
    }
    // If an id builds a type other than the one its caller expects, this cast still succeeds; a
    // ClassCastException appears only where the caller first uses the value as its expected type.
    return instance as T
  }
}
