package com.selrotec

import android.net.Uri
import com.google.gson.Gson
import com.selrotec.data.backup.BackupData
import com.selrotec.data.backup.BackupService
import com.selrotec.data.backup.BackupService_Factory
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import com.selrotec.data.remote.auth.BaiduAuthService
import com.selrotec.data.remote.auth.DeviceAuthManager
import com.selrotec.data.webdav.WebDAVAccountStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import unnamed.ApplicationComponentImpl
import unnamed.PhotoImportUtils
import unnamed.SecurityUtils
import java.io.File
import java.util.UUID

/** J16-J17: import an encrypted backup picked as a file, import photos from JSON. (J15's export needs a MediaStore that deletes by selection; Robolectric's fake one cannot.) */
@RunWith(SelrotecTestRunner::class)
class BackupJobsTest {
    private lateinit var app: SelrotecApp
    private lateinit var backup: BackupService
    private val gson = Gson()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as SelrotecApp
        val c = app.generatedComponent() as ApplicationComponentImpl
        backup = BackupService_Factory.newInstance(app, app.filmRepository, c.webDavAccountStore.get() as WebDAVAccountStore,
            c.baiduAuthService.get() as BaiduAuthService, c.deviceAuthManager.get() as DeviceAuthManager, c.gson.get() as Gson)
    }

    private fun photosOf(rollId: String): List<Photo> =
        gson.fromJson(io { app.filmRepository.getFilmRollByIdSuspend(rollId) }!!.photosJson, FilmRollEntity.photosListType)

    @Test
    fun pickedBackupRestoresRollsIntoAnEmptyInstall() {
        val frame = File(app.filesDir, "ImportedPhotos/frame01.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64) { it.toByte() }) }
        val roll = FilmRollEntity(
            id = UUID.randomUUID().toString(), name = "Backup roll", model = "Ilford HP5 Plus", cameraModel = "Leica M6", isCustom = false,
            createdAt = 1_700_000_000_000L, location = null, photosJson = gson.toJson(listOf(Photo(id = "b1", url = frame.absolutePath, fileName = "frame01.jpg"))),
            photoCount = 1, coverUrl = null, modelId = null, labId = null,
        )
        // A backup as exportData writes it: the BackupData JSON, encrypted with this build's device key.
        val data = BackupData(exportedAt = "2026-12-01T10:00:00+08:00", filmRolls = listOf(roll), buildType = "release", versionCode = 249,
            appSignature = SecurityUtils.appSignature(app))
        val picked = File(app.cacheDir, "0_Selrotec_Backup.json")
            .apply { writeText("SELROTEC_ENC_V2_" + SecurityUtils.encrypt(gson.toJson(data), SecurityUtils.deriveDeviceKey(app))) }

        val result = io { backup.importDataFromUri(Uri.fromFile(picked)) }.getOrThrow()
        assertEquals(1, result.filmRollCount)
        assertEquals("Backup roll", io { app.filmRepository.getFilmRollByIdSuspend(roll.id) }!!.name)
        assertEquals(frame.absolutePath, photosOf(roll.id).single().url)
    }

    @Test
    fun importOfAnUnreadableBackupFails() {
        val picked = File(app.cacheDir, "broken.json").apply { writeText("SELROTEC_ENC_V2_not-a-cipher-text") }
        assertTrue(io { backup.importDataFromUri(Uri.fromFile(picked)) }.isFailure)
    }

    @Test
    fun photosFromJsonLoseOnlyTheirAppStorageFiles() {
        val imported = File(app.filesDir, "ImportedPhotos/j1.jpg").apply { parentFile!!.mkdirs(); writeText("x") }
        val thumb = File(PhotoImportUtils.getThumbnailDir(app), "j1_thumb.jpg").apply { parentFile!!.mkdirs(); writeText("x") }
        val elsewhere = File(app.filesDir, "j2.jpg").apply { writeText("x") }
        PhotoImportUtils.importPhotosFromJson(app, gson.toJson(listOf(
            Photo(id = "j1", url = imported.absolutePath, thumbnail = thumb.absolutePath), Photo(id = "j2", url = elsewhere.absolutePath),
        )))
        assertTrue(!imported.exists() && !thumb.exists())
        assertTrue(elsewhere.exists())
        PhotoImportUtils.importPhotosFromJson(app, "not json")
    }
}
