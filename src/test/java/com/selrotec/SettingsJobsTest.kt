package com.selrotec

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** J40: the settings screen's cloud-sync entry, cache clearing, legal links and logout; J41: update check, download, install. */
@RunWith(SelrotecTestRunner::class)
class SettingsJobsTest {
    @get:Rule val backendRule = BackendRule()
    private val backend get() = backendRule.server

    private fun row(activity: NativeSettingsActivity, description: Int): View {
        val wanted = activity.getString(description)
        fun find(v: View): View? = if (v.contentDescription == wanted) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.listContainer) ?: throw AssertionError("no row $wanted")
    }

    private fun confirm() {
        val dialog = ShadowDialog.getLatestDialog()
        (dialog as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            ?: (dialog as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun settings() = Robolectric.buildActivity(NativeSettingsActivity::class.java).setup().get()

    @Test
    fun settingsOpenLegalLinksAndCloudSyncAndClearTheCache() {
        val activity = settings()
        row(activity, R.string.legal_terms).performClick()
        val terms = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, terms.action)
        assertEquals("https://app.example/terms", terms.dataString)
        row(activity, R.string.settings_cloud_sync).performClick()
        assertEquals(NativeCloudSyncSettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val cached = File(activity.cacheDir, "image_cache/p1.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1024)) }
        row(activity, R.string.clear_cache).performClick()
        confirm()
        await("cache cleared") { !cached.exists() && !activity.isCleaningCache }
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.cache_cleanup_preview_cleared)))
    }

    @Test
    fun logoutAfterConfirmationEndsTheSession() {
        signIn(backend)
        val activity = settings()
        row(activity, R.string.section_account).performClick()
        confirm()
        await("logged out") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == activity.getString(R.string.account_logged_out_toast) }
        assertFalse(app.userAuthManager.isLoggedIn.value)
        assertTrue(app.userAuthManager.currentUser.value == null)
    }

    /** J41: the check from settings offers only a newer release, whose download the dialog opens. */
    @Test
    fun updateCheckOffersOnlyANewerRelease() {
        val activity = settings()
        row(activity, R.string.about_check_updates).performClick()
        await("up to date") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == activity.getString(R.string.about_up_to_date) }
        val apk = ByteArray(300_000) { (it % 251).toByte() }
        backend.publishRelease(300, "1.2.0", apk, logs = "新功能")
        row(activity, R.string.about_check_updates).performClick()
        await("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        confirm()
        val info = io { unnamed.VersionCheckLambda(app, null, null, null).checkVersion() }!!
        assertEquals(info.downloadUrl, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun homeDownloadsTheUpdateAndHandsItToTheInstaller() {
        val apk = ByteArray(300_000) { (it % 251).toByte() }
        backend.publishRelease(300, "1.2.0", apk)
        val info = io { unnamed.VersionCheckLambda(app, null, null, null).checkVersion() }!!
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val home = Robolectric.buildActivity(NativeHomeActivity::class.java).setup().get()
        home.updateInfoState.value = info
        home.startUpdateDownload()
        await("installer") { home.apkFileState.value != null && home.installStepState.value == unnamed.UpdateState.ReadyToInstall }
        assertTrue(home.apkFileState.value!!.readBytes().contentEquals(apk))
        val install = generateSequence { shadowOf(home).nextStartedActivity }.last()
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    /** Clicks the row of the open bottom sheet (an overlay on the window) that shows [label]. */
    private fun pick(activity: NativeSettingsActivity, label: String) {
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView.findViewWithTag<View>("selrotec_sheet_overlay")
        fun find(v: View): View? = if (v is android.widget.TextView && v.text.toString() == label) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var v: View? = find(root) ?: throw AssertionError("no option $label")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun themeAndLanguageAreChosenFromTheirSheets() {
        val activity = settings()
        row(activity, R.string.appearance_mode).performClick()
        pick(activity, activity.getString(R.string.appearance_dark))
        assertEquals("dark", activity.themeMode)
        row(activity, R.string.language).performClick()
        pick(activity, "English")
        assertEquals("en", unnamed.LanguageManager.loadSavedLanguage(app))
    }
}
