package com.selrotec

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(SelrotecTestRunner::class)
class StartJobTest {
    @get:Rule val backend = BackendRule()
    private val app get() = RuntimeEnvironment.getApplication()

    /** J1: the manifest's Application is SelrotecApp; the launcher asks for consent, and only then initializes. */
    @Test
    fun launcherAsksConsentThenInitializes() {
        assertTrue(app is SelrotecApp)
        val privacy = app.getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE)
        val home = Robolectric.buildActivity(NativeHomeActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertFalse(privacy.getBoolean("is_privacy_agreed", false))
        assertFalse(home.privacyAgreedState.value as Boolean)
        assertFalse((app as SelrotecApp).initialized)
        // the consent dialog's "agree" (HomeActionHandler kind 15, as ComposeLambda4 wires it)
        (unnamed.HomeActionHandler(home, 15) as () -> Unit).invoke()
        ShadowLooper.idleMainLooper()
        assertTrue(privacy.getBoolean("is_privacy_agreed", false))
        // the launch task starts initialize() 3 s later on the app's main scope
        assertFalse((app as SelrotecApp).initialized)
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue((app as SelrotecApp).initialized)
    }

    /** J1: MainActivity hosts the Compose graph (MainContentLambda -> SelrotecNavGraph). */
    @Test
    fun mainActivityShowsComposeContent() {
        agreeToPrivacy()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        ShadowLooper.idleMainLooper()
        val content = main.findViewById<android.view.ViewGroup>(android.R.id.content)!!
        assertEquals(1, content.childCount)
        assertTrue(content.getChildAt(0) is androidx.compose.ui.platform.ComposeView)
        // Its graph collects MainActivity's static route requests until the activity is gone and
        // Compose has run the disposal that the destroy queues.
        controller.destroy()
        ShadowLooper.idleMainLooper()
    }
}
