package com.selrotec

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.lang.reflect.Method
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import java.time.Duration
import org.robolectric.DefaultTestLifecycle
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ActivityReflector
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.util.reflector.Reflector.reflector
import unnamed.BaiduLocationService
import unnamed.FontCache
import unnamed.LocationManager

/** Robolectric's runner with [TestKeyStore] installed before the application is created, and [AppTestLifecycle]. */
class SelrotecTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init { TestKeyStore.install() }

    override fun getTestLifecycleClass() = AppTestLifecycle::class.java
}

/** Pauses and stops [screen], from the state it is in, as ActivityController's pause() and stop() do. */
fun stopScreen(screen: Activity) {
    val state = (screen as LifecycleOwner).lifecycle.currentState
    if (state.isAtLeast(Lifecycle.State.RESUMED)) ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen)
    if (state.isAtLeast(Lifecycle.State.STARTED)) reflector(ActivityReflector::class.java, screen).performStop(true, "stop()")
}

/**
 * What lives longer than one test in the JVM, ended or restarted around each test:
 *
 * - Compose's main-thread dispatcher lives as long as the JVM, but Robolectric empties the main looper
 *   and the choreographer after each test: a dispatch or frame that it had posted there is dropped
 *   while its "scheduled" flag stays set, and Compose would run nothing in the tests after. Before each
 *   test the flags are cleared and what waits is posted again.
 * - Robolectric gives each test a new Application, but destroys no activity that a test built: an
 *   earlier test's screens kept collecting app-wide flows (such as FilmRollViewModel's companion
 *   StateFlows, so an older home took the update meant for this test's home) and kept drawing (a
 *   contact sheet keeps posting to the main looper, which then never ran idle in the later tests of
 *   its sandbox: after ContactSheetJobTest, PhotoJobsTest's first `setup()` spun in idle() for many
 *   minutes). The activities created during a test are recorded
 *   (ActivityLifecycleCallbacks on the test's application) and, after it, each one not yet destroyed
 *   is ended, newest first, as ActivityController's pause(), stop() and destroy() end it: through the
 *   Instrumentation (performPause, performStop, performDestroy) with the main looper paused, then its
 *   window is removed. ON_DESTROY cancels its lifecycleScope, clears its ViewModelStore (and so the
 *   view models' scopes) and disposes its Compose content; the main looper then runs the disposal
 *   that this queues. The controller itself is not used: `ActivityController.of(activity)` attaches
 *   the activity again, and the test's own controller is not reachable from here.
 * - The app's location singletons (the location store, its Baidu client, the place search) keep the
 *   context they were made with, and the store its last fix: before each test they are dropped, as
 *   in a new process.
 */
class AppTestLifecycle : DefaultTestLifecycle() {
    private val activities = mutableListOf<Activity>()

    override fun beforeTest(method: Method) {
        super.beforeTest(method)
        restartComposeDispatcher()
    }

    override fun prepareTest(test: Any) {
        super.prepareTest(test)
        startProviders()
        LocationManager.instance = null
        FontCache.Creator::class.java.getDeclaredField("created").apply { isAccessible = true }.set(null, null)
        BaiduLocationService::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { activities += activity }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    override fun afterTest(method: Method) {
        val instrumentation = ShadowInstrumentation.getInstrumentation()
        shadowOf(Looper.getMainLooper()).runPaused {
            for (activity in activities.asReversed().filterNot { it.isDestroyed }) {
                stopScreen(activity)
                instrumentation.callActivityOnDestroy(activity)
                activity.window.peekDecorView()?.takeIf { it.isAttachedToWindow }?.let { activity.windowManager.removeViewImmediate(it) }
            }
        }
        // The process lifecycle reports the app's move to the background after its delay, as on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        super.afterTest(method)
    }

    /**
     * What the OS does as the process starts: the manifest's androidx.startup provider runs its
     * initializers (the process lifecycle, which then follows the activities). Robolectric creates a
     * manifest's provider only when something queries it, and AppInitializer keeps the first test's
     * application JVM-wide, so it is dropped first.
     */
    private fun startProviders() {
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.selrotec.androidx-startup")
    }

    private fun restartComposeDispatcher() {
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
        val main = field("Main\$delegate").get(null) as Lazy<*>
        if (!main.isInitialized()) return
        val dispatcher = (main.value as CoroutineContext)[ContinuationInterceptor] as AndroidUiDispatcher
        synchronized(field("lock").get(dispatcher)) {
            field("scheduledTrampolineDispatch").setBoolean(dispatcher, false)
            field("scheduledFrameDispatch").setBoolean(dispatcher, false)
        }
        dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
        AndroidUiDispatcher::class.java.getMethod("postFrameCallback\$ui", Choreographer.FrameCallback::class.java)
            .invoke(dispatcher, Choreographer.FrameCallback {})
    }
}

/**
 * Robolectric has no "AndroidKeyStore" provider, which EncryptedSharedPreferences' MasterKey needs:
 * an in-memory one for tests (AES keys only, used through the JDK's own ciphers).
 */
object TestKeyStore {
    private val keys = ConcurrentHashMap<String, Key>()

    fun install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(KeyStoreProvider())
    }

    class KeyStoreProvider : Provider("AndroidKeyStore", "1.0", "in-memory test keystore") {
        init {
            putService(object : Service(this, "KeyStore", "AndroidKeyStore", Store::class.java.name, null, null) {
                override fun newInstance(p: Any?): Any = Store()
            })
            putService(object : Service(this, "KeyGenerator", "AES", Generator::class.java.name, null, null) {
                override fun newInstance(p: Any?): Any = Generator()
            })
        }
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String?): Certificate? = null
        override fun engineGetCreationDate(alias: String?): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases() = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String?) = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class Generator : KeyGeneratorSpi() {
        private var alias = "default"
        private var size = 256
        override fun engineInit(random: SecureRandom?) {}
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // A KeyGenParameterSpec of whichever class loader the caller runs in.
            alias = params!!.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
            (params.javaClass.getMethod("getKeySize").invoke(params) as Int).let { if (it > 0) size = it }
        }
        override fun engineInit(keysize: Int, random: SecureRandom?) { size = keysize }
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(size / 8).also { SecureRandom().nextBytes(it) }, "AES").also { keys[alias] = it }
    }
}
