package com.selrotec

import android.content.Context
import com.google.gson.JsonParser
import com.selrotec.data.network.DiagnosticUploadService
import com.selrotec.data.remote.ApiBackendSettings
import com.selrotec.data.remote.snapshot.DeviceSnapshotService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendServer
import unnamed.ApplicationComponentImpl
import unnamed.CatalogRefreshTask
import unnamed.LogCategory
import unnamed.LogEntry
import java.util.Date

/** J42 catalog delta sync; J43 device bootstrap, device snapshot and diagnostics upload. */
@RunWith(SelrotecTestRunner::class)
class CatalogDeviceJobsTest {
    private lateinit var backend: BackendServer
    private lateinit var app: SelrotecApp

    @Before
    fun setUp() {
        backend = BackendServer().start()
        app = RuntimeEnvironment.getApplication() as SelrotecApp
        app.getSharedPreferences(ApiBackendSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(ApiBackendSettings.KEY_API_ORIGIN, backend.origin).commit()
    }

    @After
    fun tearDown() = backend.close()

    private val component get() = app.generatedComponent() as ApplicationComponentImpl

    @Test
    fun catalogRefreshLoadsThenPicksUpServerChangesOnlyAfterItsInterval() {
        io { CatalogRefreshTask(app).run() }
        assertTrue(app.filmRepository.filmModels.value.any { it.id == "kodak-portra-400" })

        backend.catalogUpsert("film-models", JsonParser.parseString(
            """{"id": "kodak-gold-200", "name": "Gold 200", "brand": "柯达", "brandEn": "Kodak", "count": 36, "iso": 200, "process": "C-41"}""",
        ).asJsonObject)
        backend.catalogDelete("film-models", "fujifilm-c200")
        // Within the interval the refresh is skipped.
        io { CatalogRefreshTask(app).run() }
        assertFalse(app.filmRepository.filmModels.value.any { it.id == "kodak-gold-200" })

        app.lastCatchupTimestamp = 0L
        io { CatalogRefreshTask(app).run() }
        val ids = app.filmRepository.filmModels.value.map { it.id }
        assertTrue("kodak-gold-200" in ids)
        assertFalse("fujifilm-c200" in ids)
    }

    @Test
    fun snapshotWaitsForPrivacyConsentThenBootstrapsTheDeviceAndIsSent() {
        val snapshots = component.deviceSnapshotService.get() as DeviceSnapshotService
        io { snapshots.syncIfReady() }
        assertEquals(0, backend.snapshotsReceived().size)

        app.getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE).edit().putBoolean("is_privacy_agreed", true).commit()
        io { snapshots.syncIfReady() }
        assertEquals(1, backend.snapshotsReceived().size)
    }

    @Test
    fun diagnosticsAreUploadedWithTheDeviceSession() {
        val service = component.diagnosticUploadService.get() as DiagnosticUploadService
        val entry = LogEntry(Date(), LogCategory.ERROR, "save failed", "ENOSPC")
        val result = io { service.uploadNetworkLogs(listOf(entry), "保存失败") }
        assertEquals(200, result.statusCode)
        val received = backend.diagnosticsReceived().single().toString()
        assertTrue(received.contains("保存失败") && received.contains("save failed"))
    }
}
