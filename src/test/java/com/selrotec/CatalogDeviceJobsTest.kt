package com.selrotec

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.work.impl.WorkManagerImpl
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** J42 catalog delta sync and J43 device bootstrap and snapshot, as the app's start runs them; J43 diagnostics from settings. */
@RunWith(SelrotecTestRunner::class)
class CatalogDeviceJobsTest {
    @get:Rule val backendRule = BackendRule()
    private val backend get() = backendRule.server

    // WorkManager is process-wide and outlives the previous test's app: it starts for this app as its first use would.
    @Before
    fun setUp() = WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration))

    @After
    fun tearDown() = WorkManagerImpl.setDelegate(null)

    private fun filmIds() = app.filmRepository.filmModels.value.map { it.id }

    private fun film(id: String, name: String) = JsonParser.parseString(
        """{"id": "$id", "name": "$name", "brand": "柯达", "brandEn": "Kodak", "count": 36, "iso": 200, "process": "C-41"}""",
    ).asJsonObject

    /** J42: the app's start brings the server's catalog; a language change in settings loads it again and picks up its changes. */
    @Test
    fun startLoadsTheCatalogAndALanguageChangePicksUpItsChanges() {
        agreeToPrivacy()
        backend.catalogUpsert("film-models", film("kodak-gold-200", "Gold 200"))
        val home = launchHome()
        awaitTicking("catalog") { "kodak-gold-200" in filmIds() }

        backend.catalogUpsert("film-models", film("kodak-ultramax-400", "UltraMax 400"))
        backend.catalogDelete("film-models", "fujifilm-c200")
        val settings = openSettings(home)
        tapRow(settings, R.string.language)
        pickInSheet(settings, "English")
        await("changes") { "kodak-ultramax-400" in filmIds() && "fujifilm-c200" !in filmIds() }
    }

    /** J43: nothing is sent before the privacy consent; agreeing starts the app, which bootstraps a device session and sends the snapshot. */
    @Test
    fun consentStartsTheAppWhichSendsTheDeviceSnapshot() {
        launchHome()
        repeat(8) { ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS) }
        assertEquals(0, backend.server.requestCount)
        tapCompose("同意并继续")
        awaitTicking("snapshot") { backend.snapshotsReceived().size == 1 }
    }

    /**
     * J43: settings' diagnostics row uploads the app's log and the last crash, which the app's crash
     * handler recorded, with the reason typed into its dialog, once it is long enough.
     */
    @Test
    fun diagnosticsFromSettingsUploadTheLogAndLastCrashWithTheTypedReason() {
        agreeToPrivacy()
        val settings = openSettings()
        Thread({ throw IllegalStateException("crashed in the worker") }, "worker").apply { start(); join() }
        tapRow(settings, R.string.pro_restore) // a restore that finds nothing, which the log records
        tapRow(settings, R.string.diag_title)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val upload = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val reason = views(dialog.window!!.decorView).filterIsInstance<EditText>().single()
        reason.setText("恢复购买")
        assertFalse(upload.isEnabled)
        reason.setText("恢复购买没有反应，请帮忙看看原因")
        assertTrue(upload.isEnabled)
        upload.performClick()
        await("uploaded") { backend.diagnosticsReceived().isNotEmpty() }
        val received = backend.diagnosticsReceived().single().toString()
        assertTrue(received.contains("恢复购买没有反应，请帮忙看看原因") && received.contains("Restore purchase tapped"))
        assertTrue(JsonParser.parseString(received).asJsonObject["lastUncaught"].asString.contains("IllegalStateException: crashed in the worker"))
    }
}
