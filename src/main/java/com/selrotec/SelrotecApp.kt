/*
 * Sets up the process: at the start of onCreate, Hilt's application component injects
 * repositories, managers and services. onCreate then configures weighted typefaces, the app
 * language, activity tracking, a report of the latest abnormal exit, a base URL supplier and an
 * uncaught-exception handler. Heavier startup waits for initialize, which launches jobs on
 * appScope. The polling job in startConditionalJob needs initialize to have run, WorkManager to
 * have asked for its configuration and the process lifecycle to be at least STARTED; initialize
 * and the configuration getter both call it, so either can be the one that starts it.
 */
package com.selrotec

import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.ComponentCallbacks2
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.os.LocaleList
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.work.Configuration
import androidx.work.WorkManager

import coil.ImageLoader
import coil.ImageLoaderFactory

import com.selrotec.data.remote.ApiBackendSettings
import com.selrotec.data.remote.auth.BaiduAuthService
import com.selrotec.data.remote.snapshot.DeviceSnapshotService
import com.selrotec.data.repository.FilmRepository

import dagger.hilt.android.HiltAndroidApp
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

import java.io.File
import java.util.WeakHashMap

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import unnamed.DiagnosticsUtils
import unnamed.AppCrashHandler
import unnamed.ActivityTracker
import unnamed.CacheExpiry
import unnamed.AppLaunchTasks
import unnamed.AppStartupTask
import unnamed.BooleanStateCollector
import unnamed.LazyActionRunner
import unnamed.AppForegroundObserver
import unnamed.EntitlementManager
import unnamed.AppStartupJob
import unnamed.CommerceManager
import unnamed.CoroutineUtils
import unnamed.UserAuthManager
import unnamed.TypefaceApi28
import unnamed.SubscriptionManager
import unnamed.SelrotecHelpers2
import unnamed.AppProcessLifecycle
import unnamed.LanguageManager
import unnamed.InjectedWorkerFactory
import unnamed.ExitTimestampFilter
import unnamed.ExitReasonFilter
import unnamed.UrlResolver
import unnamed.AndroidVersion
import unnamed.SyncEngine
import unnamed.FontPolicy
import unnamed.StartupTask
import unnamed.SyncScheduler
import unnamed.MainDispatchers
import unnamed.ApplicationComponentImpl
import unnamed.runAppStartupTask

@HiltAndroidApp
class SelrotecApp : Application(), ImageLoaderFactory, GeneratedComponentManagerHolder, Configuration.Provider {
    companion object {
        const val DEFAULT_LAUNCH_FLAGS = 0
        /**
         * 60 * 60 * 1000 = 3,600,000 ms, one hour, the same as the catch-up interval; the photo
         * retry interval is 15 * 60 * 1000 = 900,000 ms.
         */
        private const val DEFAULT_SYNC_INTERVAL_MS = 60 * 60 * 1000
        private const val DEFAULT_CATCHUP_INTERVAL_MS = 60 * 60 * 1000
        private const val DEFAULT_PHOTO_RETRY_INTERVAL_MS = 15 * 60 * 1000
        /**
         * Character cap for last_crash.txt: take cuts a 15,000-character report down to its first
         * 12,000.
         */
        private const val DEFAULT_MAX_CRASH_REPORT_CHARS = 12_000
    }

    /**
     * SupervisorJob keeps one failing startup coroutine from cancelling the others. The immediate
     * main dispatcher runs a launch made on the main thread at once instead of posting it.
     */
    val appScope = CoroutineUtils.scopeOf(SupervisorJob() + MainDispatchers.dispatcher.immediate)

    /** Builds the singleton component on first use; onCreate injects this application from it. */
    private val componentManager = ApplicationComponentManager { ApplicationComponentImpl(ApplicationContextModule(this)) }

    override fun componentManager(): GeneratedComponentManager<*> = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /** WorkManager asks for this when it starts, which is when the injected worker factory comes into use. */
    override val workManagerConfiguration: Configuration
        get() {
            // Setting the flag first lets this read count as the WorkManager condition. The getter
            // runs on every read, and isJobLaunched stops a second launch.
            workerFactoryReady = true
            startConditionalJob()
            return Configuration.Builder().setWorkerFactory(workerFactory).build()
        }

    @Volatile
    var workerFactoryReady = false

    /** Set once the Baidu map and location SDK has started (AppStartupTask 0). */
    @Volatile
    var baiduSdkReady = false

    @Volatile
    var initialized = false

    /** Set by the first home launch, which initializes the app once privacy consent was given. */
    var startedReady = false

    /**
     * Set to true just before the launch, so later calls of startConditionalJob skip it.
     */
    var isJobLaunched = false

    var smartPollingJob: Job? = null

    @Volatile
    var timberInitialized = false
        private set

    @Inject
    lateinit var imageLoader: ImageLoader
    @Inject
    lateinit var workerFactory: InjectedWorkerFactory
    @Inject
    lateinit var filmRepository: FilmRepository
    @Inject
    lateinit var syncEngine: SyncEngine
    @Inject
    lateinit var syncScheduler: SyncScheduler
    @Inject
    lateinit var entitlementManager: EntitlementManager
    @Inject
    lateinit var subscriptionManager: SubscriptionManager
    @Inject
    lateinit var commerceManager: CommerceManager
    @Inject
    lateinit var userAuthManager: UserAuthManager
    @Inject
    lateinit var cameraCoverTrialManager: CacheExpiry
    @Inject
    lateinit var apiBackendSettings: ApiBackendSettings
    @Inject
    lateinit var baiduAuthService: BaiduAuthService
    @Inject
    lateinit var deviceSnapshotService: DeviceSnapshotService

    @Volatile
    var lastSyncTimestamp: Long = 0L
    val syncIntervalMs: Int = DEFAULT_SYNC_INTERVAL_MS
    @Volatile
    var lastCatchupTimestamp: Long = 0L
    val catchupIntervalMs: Int = DEFAULT_CATCHUP_INTERVAL_MS
    @Volatile
    var lastTrimTimestamp: Long = 0L
    val photoRetryIntervalMs: Int = DEFAULT_PHOTO_RETRY_INTERVAL_MS

    val frontLock = Any()
    /**
     * WeakHashMap holds its keys weakly, so an entry goes away once its key is otherwise
     * unreachable, and tracking a key does not keep it alive.
     */
    val trackedActivities = WeakHashMap<Any?, Any?>()
    val lifecycleCallbacks = ActivityTracker(this)

    fun startConditionalJob() {
        // The state check uses >=, so STARTED and RESUMED qualify while CREATED waits for a later
        // call; all four checks must pass.
        if (initialized && workerFactoryReady &&
            AppProcessLifecycle.instance.registry.currentState >= Lifecycle.State.STARTED && !isJobLaunched
        ) {
            isJobLaunched = true
            smartPollingJob = appScope.launch { runAppStartupTask(this@SelrotecApp, 2) }
        }
    }

    fun initialize() {
        // The flag is set before anything is launched, so each call after the first returns at
        // once.
        if (initialized) return
        initialized = true

        startConditionalJob()
        // The IO launches run on background threads and may finish in any order. The later
        // launches without a dispatcher run on the main dispatcher.
        appScope.launch(Dispatchers.IO, block = AppLaunchTasks(this, null, 5))
        appScope.launch(Dispatchers.IO, block = AppStartupJob(this, null, 0))
        appScope.launch(Dispatchers.IO, block = AppStartupJob(this, null, 2))
        appScope.launch(Dispatchers.IO, block = AppStartupJob(this, null, 3))
        appScope.launch(Dispatchers.IO, block = AppStartupJob(this, null, 4))
        appScope.launch(Dispatchers.IO, block = AppLaunchTasks(this, null, 6))
        // Runs synchronously, so the catch-up work is scheduled before initialize returns.
        syncScheduler.scheduleCatchupWork()
        appScope.launch { BooleanStateCollector(this@SelrotecApp).run(this) }
        appScope.launch { runAppStartupTask(this@SelrotecApp, 0) }
        appScope.launch { runAppStartupTask(this@SelrotecApp, 1) }
        appScope.launch(block = AppStartupTask(this, null, 0) as suspend CoroutineScope.() -> Unit)
        appScope.launch(Dispatchers.IO, block = AppStartupTask(this, null, 2) as suspend CoroutineScope.() -> Unit)
    }

    /**
     * Coil gets the injected loader here, so it shares one loader with the code that receives it
     * by injection.
     */
    override fun newImageLoader(): ImageLoader = imageLoader

    override fun onLowMemory() {
        super.onLowMemory()
        // A failure while clearing either cache is logged instead of being propagated out of the
        // memory callback.
        try {
            Log.w("SelrotecApp", "⚠️ onLowMemory: Clearing image cache")
            imageLoader.memoryCache?.clear()
            SelrotecHelpers2.imageCache?.evictAll()
            Log.i("SelrotecApp", "✅ Image cache cleared")
        } catch (e: Exception) {
            Log.e("SelrotecApp", "❌ Failed to clear image cache", e)
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        try {
            when {
                // The platform values are RUNNING_CRITICAL 15, UI_HIDDEN 20 and MODERATE 60.
                // Levels 15 to 19 clear the caches, the other levels below 60 (5, 10, 20, 40) keep
                // them, and 60 or 80 clear them. So level 20, after the UI is hidden, keeps the
                // cache.
                level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL && level < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> {
                    Log.w("SelrotecApp", "⚠️ onTrimMemory level=$level (RUNNING_CRITICAL): Clearing image cache")
                    imageLoader.memoryCache?.clear()
                    SelrotecHelpers2.imageCache?.evictAll()
                }
                level < ComponentCallbacks2.TRIM_MEMORY_MODERATE -> {
                    Log.d("SelrotecApp", "onTrimMemory level=$level: keeping image cache intact")
                }
                else -> {
                    Log.w("SelrotecApp", "⚠️ onTrimMemory level=$level: Clearing image cache")
                    imageLoader.memoryCache?.clear()
                    SelrotecHelpers2.imageCache?.evictAll()
                }
            }
        } catch (e: Exception) {
            Log.e("SelrotecApp", "❌ Failed to handle image cache on trim", e)
        }
    }

    override fun onCreate() {
        (generatedComponent() as ApplicationComponentImpl).injectSelrotecApp(this)
        super.onCreate()

        // Weighted variants of the system sans-serif face, bold fallback below API 28
        val weightTypefaces = FontPolicy.weightTypefaces
        // The weight table is rebuilt on each start. Before API 28 a weight cannot be set
        // directly, so 500 maps to normal and 600, 700 and 900 map to bold.
        weightTypefaces.clear()
        val typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        for (weight in listOf(500, 600, 700, 900)) {
            val weighted = if (Build.VERSION.SDK_INT >= 28) {
                TypefaceApi28.createWithWeight(typeface, weight)
            } else {
                Typeface.create(typeface, if (weight < 600) Typeface.NORMAL else Typeface.BOLD)
            }
            weightTypefaces.put(weight, weighted)
        }
        // The typeface cache is emptied first. Font mode and base typeface are then both derived
        // from one OEM profile and its support check; a null base typeface leaves the default
        // untouched.
        FontPolicy.typefaceCache.clear()
        val profile = FontPolicy.detectOemProfile()
        FontPolicy.oemProfile = profile
        val supported = FontPolicy.supportsProfile(this, profile)
        FontPolicy.fontMode = FontPolicy.resolveFontMode(profile, supported)
        FontPolicy.baseTypeface = FontPolicy.resolveTypeface(profile, supported)
        FontPolicy.baseTypeface?.let { FontPolicy.applyDefaultTypeface(it) }

        // Resources.getSystem gives the device locales rather than this app's configuration; an
        // empty list falls back to LocaleList.getDefault.
        LanguageManager.defaultLocales = Resources.getSystem().configuration.locales.takeIf { !it.isEmpty }
            ?: LocaleList.getDefault()
        val language = LanguageManager.loadSavedLanguage(this)
        LanguageManager.cachedLanguage = language
        LanguageManager.setAppLanguage(language)

        registerActivityLifecycleCallbacks(lifecycleCallbacks)
        val workManager = WorkManager.getInstance(this)
        workManager.cancelUniqueWork("photo_download")

        // Record the most recent abnormal exit that has not been reported yet
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // ApplicationExitInfo history exists from API 30 on. An exception anywhere in this
            // block is caught, so startup continues without the report.
            try {
                val ctx = applicationContext
                val activityManager = ctx.getSystemService(ActivityManager::class.java)
                if (activityManager != null) {
                    val prefs = ctx.getSharedPreferences("crash_log_store", 0)
                    // Timestamp of the last exit already reported, or 0 before the first report.
                    val lastReportedTimestamp = prefs.getLong("last_exit_timestamp", 0L)

                    val exitReasons: List<ApplicationExitInfo> = AndroidVersion.historicalExitReasons(
                        activityManager,
                        ctx.getPackageName()
                    )
                    val filteredItems = exitReasons.asSequence()
                        .filter(ExitTimestampFilter(lastReportedTimestamp) as (ApplicationExitInfo) -> Boolean)
                        .filter(ExitReasonFilter(0) as (ApplicationExitInfo) -> Boolean)
                        .filter(ExitReasonFilter(1) as (ApplicationExitInfo) -> Boolean)

                    // Only exits that pass all three filters count. maxByOrNull keeps the one with
                    // the largest timestamp, or returns null when none pass, which skips the whole
                    // report.
                    val latestExit = filteredItems.maxByOrNull { info -> info.getTimestamp() }

                    if (latestExit != null) {
                        val particle = DiagnosticsUtils.describeExit(latestExit)
                        val systemInfo = DiagnosticsUtils.pendingDiagnostics(ctx)

                        val builder = StringBuilder()
                        builder.append(particle)
                        // Pending diagnostics are appended under a separator heading after the
                        // exit description, only when present and not blank.
                        if (systemInfo != null && systemInfo.isNotBlank()) {
                            builder.append("\n\n── 其他待上报诊断信息 ──\n")
                            builder.append(systemInfo)
                        }
                        val combinedReport = builder.toString()

                        // mkdirs creates the diagnostics folder on first use, and writeText
                        // replaces any earlier report rather than appending to it.
                        val file = File(ctx.applicationContext.getFilesDir(), "diagnostics/last_crash.txt")
                        file.getParentFile()?.mkdirs()
                        file.writeText(combinedReport.take(DEFAULT_MAX_CRASH_REPORT_CHARS))

                        // Codes 3 and 9 match ApplicationExitInfo.REASON_LOW_MEMORY and
                        // REASON_EXCESSIVE_RESOURCE_USAGE. Other codes pass as digits, so reason 4
                        // becomes "4".
                        val reasonLabel = when (latestExit.getReason()) {
                            3 -> "LOW_MEMORY"
                            9 -> "EXCESSIVE_RESOURCE_USAGE"
                            else -> latestExit.getReason().toString()
                        }

                        // Each detail read falls back to 0 if it throws, and a null description
                        // becomes "none".
                        val exitReport = DiagnosticsUtils.buildExitReport(
                            ctx,
                            reasonLabel,
                            mapOf(
                                "importance" to try { latestExit.getImportance() } catch (e: Throwable) { 0 },
                                "pssKb" to try { latestExit.getPss() } catch (e: Throwable) { 0L },
                                "rssKb" to try { latestExit.getRss() } catch (e: Throwable) { 0L },
                                "description" to (latestExit.getDescription() ?: "none")
                            )
                        )

                        DiagnosticsUtils.enqueueReport(ctx, exitReport)

                        // The stored timestamp is advanced only after the report is written and
                        // queued. If an earlier step throws, the catch skips this line and the
                        // same exit is picked again on the next start.
                        prefs.edit().putLong("last_exit_timestamp", latestExit.getTimestamp()).apply()
                    }
                }
            } catch (e: Exception) {}
        }

        // Runs StartupTask(1) on a new plain thread, outside appScope and off the main thread.
        Thread(StartupTask(1)).start()

        UrlResolver.baseUrlSupplier = LazyActionRunner(14, this)
        // Observes the same registry whose state startConditionalJob checks.
        AppProcessLifecycle.instance.registry.addObserver(AppForegroundObserver(this))

        // The previous default handler is read first and passed to AppCrashHandler. The new
        // handler is installed last, so exceptions from the setup above still go to the previous
        // handler.
        val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(AppCrashHandler(this, defaultUncaughtExceptionHandler))
    }
}
