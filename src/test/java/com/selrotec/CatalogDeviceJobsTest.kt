package com.selrotec

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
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
import unnamed.CatalogRefreshTask

/** J42 catalog delta sync and J43 device bootstrap and snapshot, as the app's start runs them; J43 diagnostics from settings. */
@RunWith(SelrotecTestRunner::class)
class CatalogDeviceJobsTest {
    @get:Rule val backendRule = BackendRule()
    private val backend get() = backendRule.server
    private val process get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    @Before
    fun setUp() {
        // WorkManager and the process lifecycle are process-wide and outlive the previous test's app:
        // WorkManager starts for this app as its first use would, and the process is in the
        // foreground, as a shown home screen puts it on a device.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration))
        process.currentState = Lifecycle.State.STARTED
    }

    @After
    fun tearDown() {
        process.currentState = Lifecycle.State.CREATED
        WorkManagerImpl.setDelegate(null)
    }

    private fun filmIds() = app.filmRepository.filmModels.value.map { it.id }

    private fun film(id: String, name: String) = JsonParser.parseString(
        """{"id": "$id", "name": "$name", "brand": "柯达", "brandEn": "Kodak", "count": 36, "iso": 200, "process": "C-41"}""",
    ).asJsonObject

    /** J42: the app's start brings the server's catalog; the next refresh picks up changes only after its interval. */
    @Test
    fun startLoadsTheCatalogAndRefreshesPickUpChangesOnlyAfterTheInterval() {
        agreeToPrivacy()
        backend.catalogUpsert("film-models", film("kodak-gold-200", "Gold 200"))
        launchHome()
        awaitTicking("catalog") { "kodak-gold-200" in filmIds() }

        backend.catalogUpsert("film-models", film("kodak-ultramax-400", "UltraMax 400"))
        backend.catalogDelete("film-models", "fujifilm-c200")
        // The start's task runs again (as the next start does): within its interval it is skipped.
        io { CatalogRefreshTask(app).run() }
        assertFalse("kodak-ultramax-400" in filmIds())
        app.lastCatchupTimestamp = 0L
        io { CatalogRefreshTask(app).run() }
        assertTrue("kodak-ultramax-400" in filmIds())
        assertFalse("fujifilm-c200" in filmIds())
    }

    /** J43: nothing is sent before the privacy consent; agreeing starts the app, which bootstraps a device session and sends the snapshot. */
    @Test
    fun consentStartsTheAppWhichSendsTheDeviceSnapshot() {
        launchHome()
        repeat(8) { ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS) }
        assertEquals(0, backend.snapshotsReceived().size)
        tapCompose("同意并继续")
        awaitTicking("snapshot") { backend.snapshotsReceived().size == 1 }
    }

    /** J43: settings' diagnostics row uploads the app's log with the reason typed into its dialog, once it is long enough. */
    @Test
    fun diagnosticsFromSettingsUploadTheLogWithTheTypedReason() {
        agreeToPrivacy()
        val settings = openSettings()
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
    }
}
