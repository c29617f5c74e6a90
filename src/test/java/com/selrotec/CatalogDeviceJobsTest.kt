package com.selrotec

import com.google.gson.JsonParser
import com.selrotec.data.network.DiagnosticUploadService
import com.selrotec.data.remote.snapshot.DeviceSnapshotService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import unnamed.CatalogRefreshTask
import unnamed.LogCategory
import unnamed.LogEntry
import java.util.Date

/** J42 catalog delta sync; J43 device bootstrap, device snapshot and diagnostics upload. */
@RunWith(SelrotecTestRunner::class)
class CatalogDeviceJobsTest {
    @get:Rule val backendRule = BackendRule()
    private val backend get() = backendRule.server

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
        val snapshots = graph.deviceSnapshotService.get() as DeviceSnapshotService
        io { snapshots.syncIfReady() }
        assertEquals(0, backend.snapshotsReceived().size)

        agreeToPrivacy()
        io { snapshots.syncIfReady() }
        assertEquals(1, backend.snapshotsReceived().size)
    }

    @Test
    fun diagnosticsAreUploadedWithTheDeviceSession() {
        val service = graph.diagnosticUploadService.get() as DiagnosticUploadService
        val entry = LogEntry(Date(), LogCategory.ERROR, "save failed", "ENOSPC")
        val result = io { service.uploadNetworkLogs(listOf(entry), "保存失败") }
        assertEquals(200, result.statusCode)
        val received = backend.diagnosticsReceived().single().toString()
        assertTrue(received.contains("保存失败") && received.contains("save failed"))
    }
}
