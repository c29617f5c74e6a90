package com.selrotec

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Job

/** J40: settings, opened from home (cloud sync, cache, theme, language, legal links; logout is in AccountProJobsTest); J41: update check, download, install. */
@RunWith(SelrotecTestRunner::class)
class SettingsJobsTest {
    @get:Rule val backendRule = BackendRule()
    private val backend get() = backendRule.server
    private lateinit var homeScreen: ActivityController<NativeHomeActivity>
    private val home get() = homeScreen.get()

    @Before
    fun setUp() = agreeToPrivacy()

    /** Home collects the update handed to it from settings while it lives: no home of this test is left collecting. */
    @After
    fun tearDown() {
        if (::homeScreen.isInitialized) homeScreen.destroy()
        ShadowLooper.idleMainLooper()
    }

    /** The user taps home's 设置. */
    private fun settings(): NativeSettingsActivity {
        homeScreen = Robolectric.buildActivity(NativeHomeActivity::class.java).setup()
        click(home, "设置")
        return Robolectric.buildActivity(NativeSettingsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    private fun tapRow(settings: NativeSettingsActivity, description: Int) = click(settings, settings.getString(description))

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun settingsOpenLegalLinksAndCloudSyncAndClearTheCache() {
        val settings = settings()
        tapRow(settings, R.string.legal_terms)
        val terms = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, terms.action)
        assertEquals("https://app.example/terms", terms.dataString)
        tapRow(settings, R.string.settings_cloud_sync)
        assertEquals(NativeCloudSyncSettingsActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        val cached = File(settings.cacheDir, "image_cache/p1.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1024)) }
        tapRow(settings, R.string.clear_cache)
        confirm()
        await("cache cleared") { !cached.exists() && !settings.isCleaningCache }
        assertTrue(toast().contains(settings.getString(R.string.cache_cleanup_preview_cleared)))
    }

    /**
     * Homes that earlier test classes left running (a device has one) would take the update that settings
     * hands to home (a process-wide flow): their collectors of it are cancelled.
     */
    private fun stopEarlierHomesCollectingUpdates() {
        val flow = unnamed.FilmRollViewModel.stateFlowCameraModels
        val slots = Class.forName("kotlinx.coroutines.flow.internal.AbstractSharedFlow").getDeclaredField("slots")
            .apply { isAccessible = true }.get(flow) as Array<*>? ?: return
        for (slot in slots.filterNotNull()) {
            val state = slot.javaClass.getDeclaredField("_state").apply { isAccessible = true }.get(slot) as AtomicReference<*>
            (state.get() as? Continuation<*>)?.context?.get(Job)?.cancel()
        }
    }

    /** J41: the check offers only a newer release; its download runs on home, which hands the APK to the installer. */
    @Test
    fun updateFoundInSettingsIsDownloadedOnHomeAndInstalled() {
        stopEarlierHomesCollectingUpdates()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val settings = settings()
        tapRow(settings, R.string.about_check_updates)
        await("up to date") { toast() == settings.getString(R.string.about_up_to_date) }
        val apk = ByteArray(300_000) { (it % 251).toByte() }
        backend.publishRelease(300, "1.2.0", apk, logs = "新功能")
        tapRow(settings, R.string.about_check_updates)
        await("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("新功能", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm()
        assertTrue(settings.isFinishing)
        await("installer") { ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); home.installStepState.value == unnamed.UpdateState.ReadyToInstall }
        assertEquals("1.2.0", home.updateInfoState.value!!.versionName)
        assertTrue(home.apkFileState.value!!.readBytes().contentEquals(apk))
        val install = generateSequence { shadowOf(home).nextStartedActivity }.last()
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    /** Taps the row of the open bottom sheet (an overlay on the window) that shows [label]. */
    private fun pick(settings: NativeSettingsActivity, label: String) =
        click(settings.window.decorView.findViewWithTag<View>("selrotec_sheet_overlay"), label)

    @Test
    fun themeAndLanguageAreChosenFromTheirSheets() {
        val settings = settings()
        tapRow(settings, R.string.appearance_mode)
        pick(settings, settings.getString(R.string.appearance_dark))
        assertEquals("dark", settings.themeMode)
        tapRow(settings, R.string.language)
        pick(settings, "English")
        assertEquals("en", unnamed.LanguageManager.loadSavedLanguage(app))
    }
}
