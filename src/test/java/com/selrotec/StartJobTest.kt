package com.selrotec

import android.content.Context
import com.google.gson.Gson
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.HomeCameraStore

@RunWith(SelrotecTestRunner::class)
class StartJobTest {
    @get:Rule val backend = BackendRule()
    private val privacy get() = app.getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE)

    /**
     * J1: the manifest's Application is SelrotecApp; its launcher asks for consent, and only the agree initializes; the
     * start then trims the caches (an image kept in Coil's disk cache for over 30 days is gone).
     */
    @Test
    fun launcherAsksConsentThenInitializes() {
        assertTrue(RuntimeEnvironment.getApplication() is SelrotecApp)
        val expired = File(app.cacheDir, "image_cache/expired.1").apply { parentFile!!.mkdirs(); writeText("jpeg") }
        expired.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31))
        val fresh = File(app.cacheDir, "image_cache/fresh.1").apply { writeText("jpeg") }
        val home = launchHome()
        assertTrue("服务协议与隐私政策" in composeTexts())
        assertFalse(privacy.getBoolean("is_privacy_agreed", false))
        assertFalse(app.initialized)
        tapCompose("同意并继续")
        assertTrue(privacy.getBoolean("is_privacy_agreed", false))
        assertTrue("服务协议与隐私政策" !in composeTexts())
        // the launch task starts initialize() 3 s later on the app's main scope
        assertFalse(app.initialized)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(app.initialized)
        assertTrue("打开新卷" in texts(home.window.decorView))
        await("expired image trimmed") { !expired.exists() }
        assertTrue(fresh.exists())
    }

    /** J1: declining the consent closes the launcher and initializes nothing. */
    @Test
    fun declinedConsentClosesTheAppUninitialized() {
        val home = launchHome()
        tapCompose("不同意并退出")
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(home.isFinishing)
        assertFalse(privacy.getBoolean("is_privacy_agreed", false))
        assertFalse(app.initialized)
    }

    /** J1: a signed-out account roll's "立即登录" on home opens MainActivity's Compose graph on its login route. */
    @Test
    fun homeLoginOpensMainActivityOnTheLoginRoute() {
        agreeToPrivacy()
        HomeCameraStore(app, Gson(), app.userAuthManager).addAndSelectCamera("nikon-fm2", "FM2", null)
        newRoll().copy(cameraModelId = "nikon-fm2", orderNumber = "FR260013", ownerScope = "account_bound")
            .also { io { app.filmRepository.updateFilmRoll(it) } }
        val home = launchHome()
        click(home, "FM2")
        composeFrame()
        click(home, "立即登录")
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        val main = next<MainActivity>(home, intent)
        assertTrue(main.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) is androidx.compose.ui.platform.ComposeView)
        await("login screen") { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); "手机号登录" in texts(main.window.decorView) }
    }
}
