/*
 * Drives the settings screen under Robolectric against the server of BackendRule: each test opens
 * settings from a launched home, taps rows by their string resources and checks the intents,
 * dialogs, toasts and saved choices that follow. The update test publishes a release between two
 * checks, then follows the download on the home activity that opened settings. Each test first
 * agrees to the privacy prompt.
 */
package com.selrotec

import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** J40: settings, opened from home (cloud sync, cache, theme, language, legal links; logout is in AccountProJobsTest); J41: update check, download, install. */
@RunWith(SelrotecTestRunner::class)
class SettingsJobsTest {
    @get:Rule val backendRule = BackendRule()
    private val backend get() = backendRule.server

    @Before
    fun setUp() = agreeToPrivacy()

    /**
     * Throws a ClassCastException if the latest dialog is not an AlertDialog; the update test
     * reads its message view.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun settingsOpenLegalLinksAndCloudSyncAndClearTheCache() {
        val settings = openSettings()
        tapRow(settings, R.string.legal_terms)
        val terms = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, terms.action)
        assertEquals("https://app.example/terms", terms.dataString)
        tapRow(settings, R.string.settings_cloud_sync)
        assertEquals(NativeCloudSyncSettingsActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        // A 1 KiB file under image_cache, so the cleanup has something to delete.
        val cached = File(settings.cacheDir, "image_cache/p1.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1024)) }
        tapRow(settings, R.string.clear_cache)
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        // Both conditions are awaited: the file gone and the activity's isCleaningCache flag back
        // to false, before the toast is read.
        await("cache cleared") { !cached.exists() && !settings.isCleaningCache }
        assertTrue(toast()!!.contains(settings.getString(R.string.cache_cleanup_preview_cleared)))
    }

    /** J41: the check offers only a newer release; its download runs on home, which hands the APK to the installer. */
    @Test
    fun updateFoundInSettingsIsDownloadedOnHomeAndInstalled() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val home = launchHome()
        val settings = openSettings(home)
        tapRow(settings, R.string.about_check_updates)
        // No release is published yet, so this first check must report up to date.
        await("up to date") { toast() == settings.getString(R.string.about_up_to_date) }
        // Bytes cycle 0..250, so the content comparison below catches truncation or shuffled
        // chunks.
        val apk = ByteArray(300_000) { (it % 251).toByte() }
        backend.publishRelease(300, "1.2.0", apk, logs = "新功能")
        tapRow(settings, R.string.about_check_updates)
        await("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("新功能", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        // Confirming closes settings, while home takes over the download.
        assertTrue(settings.isFinishing)
        // Each poll advances the looper by 250 ms so the download keeps moving.
        await("installer") { ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); home.installStepState.value == unnamed.UpdateState.ReadyToInstall }
        assertEquals("1.2.0", home.updateInfoState.value!!.versionName)
        assertTrue(home.apkFileState.value!!.readBytes().contentEquals(apk))
        // Drains the started-activity queue until null; the last one is the installer intent, and
        // last() throws if none was started.
        val install = generateSequence { shadowOf(home).nextStartedActivity }.last()
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun themeAndLanguageAreChosenFromTheirSheets() {
        val settings = openSettings()
        tapRow(settings, R.string.appearance_mode)
        pickInSheet(settings, settings.getString(R.string.appearance_dark))
        assertEquals("dark", settings.themeMode)
        tapRow(settings, R.string.language)
        pickInSheet(settings, "English")
        assertEquals("en", unnamed.LanguageManager.loadSavedLanguage(app))
    }
}
