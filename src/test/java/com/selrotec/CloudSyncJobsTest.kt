package com.selrotec

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.BatteryManager
import android.provider.MediaStore
import androidx.work.impl.WorkManagerImpl
import com.google.gson.Gson
import com.selrotec.data.local.AppDatabase
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import com.selrotec.data.remote.sync.ConfirmedPhoto
import com.selrotec.data.remote.sync.PushChange
import com.selrotec.data.remote.sync.PushRequest
import com.selrotec.data.remote.sync.SyncApi
import com.selrotec.data.remote.sync.UploadConfirmRequest
import com.selrotec.data.remote.sync.UploadPhotoInfo
import com.selrotec.data.remote.sync.UploadUrlRequest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.backend.BackendServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO

/**
 * J14: copy mode from settings moves referenced photos into app storage; J18-J20: the cloud-sync screen's
 * sync pushes and pulls rolls, and WorkManager runs the photo upload and the proxy thumbnail back-fill.
 */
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
        onWifiWithFullBattery()
        // WorkManager's instance is static and would outlive the previous test's app: start it for this app as its first use would.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration))
    }

    @After
    fun tearDown() {
        backend.close()
        WorkManagerImpl.setDelegate(null)
    }

    /** The device is on Wi-Fi with a full battery, as the upload and back-fill work asks by default. */
    private fun onWifiWithFullBattery() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
            true, NetworkInfo.State.CONNECTED))
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL))
    }

    private val database get() = graph.appDatabase.get() as AppDatabase
    private val syncApi get() = graph.syncApi.get() as SyncApi

    private fun jpeg(): ByteArray {
        val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB).apply { setRGB(3, 4, 0xff8800) }
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    private fun roll(userId: String?, photos: List<Photo>) = FilmRollEntity(
        id = UUID.randomUUID().toString(), name = "Portra weekend", model = "Kodak Portra 400", cameraModel = "Nikon FM2",
        isCustom = false, createdAt = System.currentTimeMillis(), location = null, photosJson = gson.toJson(photos),
        photoCount = photos.size, coverUrl = null, modelId = null, labId = null,
    ).apply {
        if (userId != null) { cloudSyncEnabled = true; syncStatus = "PENDING_PUSH"; ownerScope = "account_bound"; ownerUserId = userId; pendingLoginMigration = false }
    }

    /** Opens the cloud-sync screen from the settings row; its sync button works once the quota shows. */
    private fun cloudSyncScreen(): NativeCloudSyncSettingsActivity {
        val settings = Robolectric.buildActivity(NativeSettingsActivity::class.java).setup().get()
        click(settings, settings.getString(R.string.settings_cloud_sync))
        val screen = next<NativeCloudSyncSettingsActivity>(settings)
        await("quota") { texts(screen.window.decorView).any { it.startsWith("已用 ") } }
        return screen
    }

    @Test
    fun rollIsPushedPhotoUploadedAndRollPulledIntoAnEmptyInstall() {
        val userId = signIn(backend, phone)
        val bytes = jpeg()
        val file = File(app.filesDir, "frame01.jpg").apply { writeBytes(bytes) }
        val roll = roll(userId, listOf(Photo(id = "p1", url = file.absolutePath, fileName = "frame01.jpg")))
        io { app.filmRepository.saveFilmRoll(roll) }
        val screen = cloudSyncScreen()

        // The sync pushes the roll and queues its photo; WorkManager runs the upload (upload-url, PUT, confirm).
        click(screen, "立即同步")
        await("upload") { photosOf(roll.id).single().cloudKey != null }
        val cloudKey = photosOf(roll.id).single().cloudKey!!
        assertArrayEquals(bytes, backend.sync.blobs[cloudKey]!!.bytes)
        // The upload marked the roll for push again; the next sync sends the photo's key.
        await("marked") { storedRoll(roll.id)!!.syncStatus == "PENDING_PUSH" }
        click(screen, "立即同步")
        await("pushed") { storedRoll(roll.id)!!.syncStatus == "SYNCED" }

        // A second install: empty database and sync cursor, same account.
        io { database.clearAllTables() }
        app.getSharedPreferences("sync_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        click(screen, "立即同步")
        await("pulled") { storedRoll(roll.id) != null }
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
        click(cloudSyncScreen(), "立即同步")
        await("refused") { photosOf(roll.id).single().cloudStatus == "quota_exceeded" }
        assertTrue(backend.sync.blobs.isEmpty())
    }

    @Test
    fun rollChangedOnAnotherDeviceKeepsItsUnpushedLocalEdits() {
        val userId = signIn(backend, phone)
        val roll = roll(userId, emptyList())
        // The other device pushed the same roll first, so this push is a version conflict.
        io { syncApi.pushFilmRolls(PushRequest(listOf(PushChange(roll.id, 0, mapOf("id" to roll.id, "name" to "Renamed elsewhere"))))) }
        io { app.filmRepository.saveFilmRoll(roll) }
        // On mobile data the sync button asks first, as the Wi-Fi-only preference is on; the user syncs anyway.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val screen = cloudSyncScreen()
        val start = System.currentTimeMillis()
        click(screen, "立即同步")
        pressDialogButton("仍要同步")
        await("sync") { app.syncEngine.lastSyncTime >= start }
        assertEquals("PENDING_PUSH", storedRoll(roll.id)!!.syncStatus)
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

        // The sync pulls the roll; WorkManager runs the back-fill it queued.
        click(cloudSyncScreen(), "立即同步")
        await("back-filled") { storedRoll("roll-2")?.let { photosOf("roll-2").single().thumbCloudKey } != null }
        assertTrue(backend.sync.blobs[photosOf("roll-2").single().thumbCloudKey]!!.bytes.isNotEmpty())
    }

    @Test
    fun copyModeFromSettingsCopiesAReferencedPhotoIntoAppStorage() {
        val bytes = jpeg()
        // A photo in the device gallery, referenced by its MediaStore URI.
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "frame03.jpg"); put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        })!!
        app.contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
        val roll = roll(null, listOf(Photo(id = "p3", url = uri.toString(), fileName = "frame03.jpg")))
        io { app.filmRepository.saveFilmRoll(roll) }

        // Settings' import-mode row opens its sheet; choosing copy mode queues the copy of the history.
        val settings = Robolectric.buildActivity(NativeSettingsActivity::class.java).setup().get()
        click(settings, settings.getString(R.string.import_mode))
        pickInSheet(settings, settings.getString(R.string.import_mode_copy))
        await("copied") { !photosOf(roll.id).single().url.startsWith("content://") }
        val copied = photosOf(roll.id).single()
        assertArrayEquals(bytes, File(copied.url).readBytes())
        assertEquals("copy:$uri", copied.assetIdentifier)
    }
}
