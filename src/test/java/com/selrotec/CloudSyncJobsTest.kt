package com.selrotec

import android.content.Context
import android.content.ContentValues
import android.provider.MediaStore
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.gson.Gson
import com.selrotec.data.local.AppDatabase
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.migration.ReferenceToCopyMigrationWorker
import com.selrotec.data.model.Photo
import com.selrotec.data.remote.sync.ConfirmedPhoto
import com.selrotec.data.remote.sync.PushChange
import com.selrotec.data.remote.sync.PushRequest
import com.selrotec.data.remote.sync.SyncApi
import com.selrotec.data.remote.sync.UploadConfirmRequest
import com.selrotec.data.remote.sync.UploadPhotoInfo
import com.selrotec.data.remote.sync.UploadUrlRequest
import com.selrotec.data.sync.PhotoUploadWorker
import com.selrotec.data.sync.cloudproxy.CloudProxyBackfillWorker
import kotlinx.coroutines.Dispatchers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** J14, J18-J20: the reference-to-copy migration, roll push and pull, photo upload, proxy thumbnail back-fill. */
@RunWith(SelrotecTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CloudSyncJobsTest {
    private lateinit var backend: BackendServer
    private val gson = Gson()
    private val phone = "13900001111"

    @Before
    fun setUp() = serve(BackendServer())

    private fun serve(server: BackendServer) {
        backend = startBackend(server)
        // WorkManager's instance is static and would outlive the previous test's app: start it for this app as its first use would.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration))
    }

    @After
    fun tearDown() {
        backend.close()
        WorkManagerImpl.setDelegate(null)
    }

    private val database get() = graph.appDatabase.get() as AppDatabase
    private val syncApi get() = graph.syncApi.get() as SyncApi

    private fun jpeg(): ByteArray {
        val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB).apply { setRGB(3, 4, 0xff8800) }
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    /** A worker as WorkManager gets it: from the app's injected factory. */
    private fun worker(type: Class<out ListenableWorker>): CoroutineWorker {
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0,
            Executors.newSingleThreadExecutor(), Dispatchers.IO, WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()),
            app.workerFactory, { _, _, _ -> throw UnsupportedOperationException() }, { _, _, _ -> throw UnsupportedOperationException() })
        return app.workerFactory.createWorker(app, type.name, params) as CoroutineWorker
    }

    private fun roll(userId: String?, photos: List<Photo>) = FilmRollEntity(
        id = UUID.randomUUID().toString(), name = "Portra weekend", model = "Kodak Portra 400", cameraModel = "Nikon FM2",
        isCustom = false, createdAt = System.currentTimeMillis(), location = null, photosJson = gson.toJson(photos),
        photoCount = photos.size, coverUrl = null, modelId = null, labId = null,
    ).apply {
        if (userId != null) { cloudSyncEnabled = true; syncStatus = "PENDING_PUSH"; ownerScope = "account_bound"; ownerUserId = userId; pendingLoginMigration = false }
    }

    @Test
    fun rollIsPushedPhotoUploadedAndRollPulledIntoAnEmptyInstall() {
        val userId = signIn(backend, phone)
        val bytes = jpeg()
        val file = File(app.filesDir, "frame01.jpg").apply { writeBytes(bytes) }
        val roll = roll(userId, listOf(Photo(id = "p1", url = file.absolutePath, fileName = "frame01.jpg")))
        io { app.filmRepository.saveFilmRoll(roll) }
        assertTrue(io { app.syncEngine.syncPendingRolls() })
        assertEquals("SYNCED", storedRoll(roll.id)!!.syncStatus)

        // The push queued the photo; the upload worker asks upload-url, PUTs the bytes and confirms.
        assertEquals(ListenableWorker.Result.success(), io { worker(PhotoUploadWorker::class.java).doWork() })
        val cloudKey = photosOf(roll.id).single().cloudKey!!
        assertArrayEquals(bytes, backend.sync.blobs[cloudKey]!!.bytes)
        // The upload marked the roll for push again, so the cloud copy now names the photo's key.
        assertTrue(io { app.syncEngine.syncPendingRolls() })

        // A second install: empty database and sync cursor, same account.
        io { database.clearAllTables() }
        app.getSharedPreferences("sync_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        assertNull(storedRoll(roll.id))
        assertTrue(io { app.syncEngine.pullChanges() })
        val pulled = storedRoll(roll.id)!!
        assertEquals("Portra weekend", pulled.name)
        assertEquals("Nikon FM2", pulled.cameraModel)
        assertEquals(cloudKey, photosOf(roll.id).single().cloudKey)
    }

    @Test
    fun uploadBeyondTheQuotaMarksThePhotoAndStoresNothing() {
        backend.close()
        serve(BackendServer(freeQuotaBytes = 10))
        val userId = signIn(backend, phone)
        val file = File(app.filesDir, "frame09.jpg").apply { writeBytes(jpeg()) }
        val roll = roll(userId, listOf(Photo(id = "p9", url = file.absolutePath, fileName = "frame09.jpg")))
        io { app.filmRepository.saveFilmRoll(roll) }
        assertTrue(io { app.syncEngine.syncPendingRolls() })
        assertEquals(ListenableWorker.Result.success(), io { worker(PhotoUploadWorker::class.java).doWork() })
        assertEquals("quota_exceeded", photosOf(roll.id).single().cloudStatus)
        assertTrue(backend.sync.blobs.isEmpty())
    }

    @Test
    fun rollChangedOnAnotherDeviceKeepsItsUnpushedLocalEdits() {
        val userId = signIn(backend, phone)
        val roll = roll(userId, emptyList())
        // The other device pushed the same roll first, so this push is a version conflict.
        io { syncApi.pushFilmRolls(PushRequest(listOf(PushChange(roll.id, 0, mapOf("id" to roll.id, "name" to "Renamed elsewhere"))))) }
        io { app.filmRepository.saveFilmRoll(roll) }
        assertTrue(io { app.syncEngine.syncPendingRolls() })
        assertEquals("PENDING_PUSH", storedRoll(roll.id)!!.syncStatus)
        assertTrue(io { app.syncEngine.pullChanges() })
        assertEquals("Portra weekend", storedRoll(roll.id)!!.name)
    }

    @Test
    fun pulledCloudPhotoWithoutThumbnailGetsProxyBackfilled() {
        signIn(backend, phone)
        val bytes = jpeg()
        // Another device uploaded the original without a thumbnail and pushed its roll.
        val slot = io { syncApi.requestUploadUrls(UploadUrlRequest(listOf(UploadPhotoInfo("p2", "image/jpeg", bytes.size.toLong())))) }.body()!!.results.single()
        OkHttpClient().newCall(Request.Builder().url(slot.uploadUrl!!).put(bytes.toRequestBody("image/jpeg".toMediaType())).build()).execute().close()
        io { syncApi.confirmUploads(UploadConfirmRequest(listOf(ConfirmedPhoto("p2", slot.cloudKey!!, bytes.size.toLong())), emptyList())) }
        val photo = mapOf("id" to "p2", "url" to "", "fileName" to "frame02.jpg", "cloudKey" to slot.cloudKey, "cloudStatus" to "uploaded")
        io { syncApi.pushFilmRolls(PushRequest(listOf(PushChange("roll-2", 0, mapOf("id" to "roll-2", "name" to "Tri-X", "photosJson" to listOf(photo)))))) }

        assertTrue(io { app.syncEngine.pullChanges() })
        assertEquals(ListenableWorker.Result.success(), io { worker(CloudProxyBackfillWorker::class.java).doWork() })
        val thumbKey = photosOf("roll-2").single().thumbCloudKey
        assertNotNull(thumbKey)
        assertTrue(backend.sync.blobs[thumbKey]!!.bytes.isNotEmpty())
    }

    @Test
    fun referencedPhotoIsCopiedIntoAppStorageThroughWorkManager() {
        val bytes = jpeg()
        // A photo in the device gallery, referenced by its MediaStore URI.
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "frame03.jpg"); put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        })!!
        app.contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
        val roll = roll(null, listOf(Photo(id = "p3", url = uri.toString(), fileName = "frame03.jpg")))
        io { app.filmRepository.saveFilmRoll(roll) }

        // Enqueued as the settings screen does; WorkManager builds it with the app's injected factory.
        val wm = WorkManager.getInstance(app)
        val request = androidx.work.OneTimeWorkRequestBuilder<ReferenceToCopyMigrationWorker>().build()
        wm.enqueue(request)
        await("migration") { wm.getWorkInfoById(request.id).get()?.state?.isFinished == true }
        assertEquals(WorkInfo.State.SUCCEEDED, wm.getWorkInfoById(request.id).get()!!.state)
        val copied = photosOf(roll.id).single()
        assertFalse(copied.url.startsWith("content://"))
        assertArrayEquals(bytes, File(copied.url).readBytes())
        assertEquals("copy:$uri", copied.assetIdentifier)
    }
}
