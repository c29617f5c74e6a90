package com.selrotec

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.BatteryManager
import android.os.Looper
import android.provider.MediaStore
import android.widget.CheckBox
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selrotec.data.local.AppDatabase
import com.selrotec.data.local.entity.PhotoUploadTask
import com.selrotec.data.model.Photo
import com.selrotec.data.remote.sync.ConfirmedPhoto
import com.selrotec.data.remote.sync.PushChange
import com.selrotec.data.remote.sync.PushRequest
import com.selrotec.data.remote.sync.SyncApi
import com.selrotec.data.remote.sync.UploadConfirmRequest
import com.selrotec.data.remote.sync.UploadPhotoInfo
import com.selrotec.data.remote.sync.UploadUrlRequest
import com.selrotec.ui.gallery.NativeMediaStoreGalleryActivity
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ActivityReflector
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.reflector.Reflector.reflector
import stubs.backend.BackendServer
import unnamed.MigrationStateManager
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/**
 * J14: copy mode from settings moves referenced photos into app storage; J18-J20: a roll made on this
 * device becomes the account's at sign-in and syncs, WorkManager uploads its photos and back-fills
 * proxy thumbnails, and an emptied install pulls it all back.
 */
@RunWith(SelrotecTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CloudSyncJobsTest {
    private lateinit var backend: BackendServer
    private val phone = "13900001111"

    @Before
    fun setUp() {
        agreeToPrivacy()
        serve(BackendServer())
    }

    /** Starts [server]; the device is on Wi-Fi with a full battery, as the upload and back-fill work asks by default. */
    private fun serve(server: BackendServer) {
        backend = startBackend(server)
        onNetwork(wifi = true)
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL))
        // WorkManager's instance is static and would outlive the previous test's app: start it for this app as its first use would.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration))
    }

    @After
    fun tearDown() {
        backend.close()
        WorkManagerImpl.setDelegate(null)
    }

    /** The device goes on Wi-Fi or on mobile data (metered); the network callbacks hear of it as the OS tells them. */
    private fun onNetwork(wifi: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            if (wifi) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        val capabilities = ShadowNetworkCapabilities.newInstance().also {
            for (c in listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED, NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)) {
                shadowOf(it).addCapability(c)
            }
            if (wifi) {
                shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            }
        }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, capabilities) }
    }

    private val syncApi get() = graph.syncApi.get() as SyncApi

    private fun jpeg(rgb: Int): ByteArray {
        val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB).apply { setRGB(3, 4, rgb) }
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    /** A picture in the device's MediaStore (Robolectric's media provider). */
    private fun mediaStorePicture(name: String, bytes: ByteArray): Uri {
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name); put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        })!!
        app.contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
        return uri
    }

    private fun rollIds() = io { app.filmRepository.getAllFilmRolls().first() }.map { it.id }.toSet()

    /** Home's create button, the film sheet, the film's intro, then the confirm form's 开始拍摄; returns the saved roll's id. */
    private fun createRoll(home: NativeHomeActivity): String {
        val before = rollIds()
        val confirm = openNewRollForm(home)
        click(confirm, "开始拍摄")
        await("saved roll") { confirm.isFinishing }
        return (rollIds() - before).single()
    }

    /** Settings' login row, then the SMS sign-in on the login screen it opens. */
    private fun logIn(settings: NativeSettingsActivity) {
        tapRow(settings, R.string.account_login_cd)
        val login = Robolectric.buildActivity(MainActivity::class.java, shadowOf(settings).nextStartedActivity).setup()
        val main = login.get()
        await("login screen") { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); "手机号登录" in texts(main.window.decorView) }
        val (phoneField, codeField) = views(main.window.decorView).filterIsInstance<EditText>()
        phoneField.setText(phone)
        click(main, "获取验证码")
        await("code sent") { backend.smsCode(phone) != null }
        codeField.setText(backend.smsCode(phone))
        views(main.window.decorView).filterIsInstance<CheckBox>().single().performClick() // the terms
        click(main, "登录")
        await("signed in") { app.userAuthManager.isLoggedIn.value }
        login.destroy()
    }

    /** The roll screen's import: the gallery it opens hands back the system picker's [picked] photos; returns the roll screen. */
    private fun importPhotos(rollId: String, picked: List<Uri>): NativeFilmRollDetailActivity {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val screen = openRoll(rollId).importFrom("从手机相册导入")
        val galleryIntent = shadowOf(screen).nextStartedActivityForResult.intent
        val gallery = next<NativeMediaStoreGalleryActivity>(screen, galleryIntent)
        val picker = shadowOf(gallery).nextStartedActivityForResult.intent
        val clip = ClipData.newRawUri(null, picked.first()).apply { picked.drop(1).forEach { addItem(ClipData.Item(it)) } }
        shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, Intent().apply { clipData = clip })
        shadowOf(screen).receiveResult(galleryIntent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        return screen
    }

    /** The stand-in's copy of roll [id], as any install of the account reads it. */
    private fun cloudRoll(id: String) = io { syncApi.getFilmRoll(id) }.body()!!

    /** Waits until the syncs set off so far have all run: a pull has run and none for 1.5 s since. */
    private fun awaitSyncSettled() {
        var lastPull = -1L
        var quietSince = 0L
        await("sync settled") {
            val now = System.currentTimeMillis()
            if (app.syncEngine.lastSyncTime != lastPull || app.syncEngine.isBusyFlow.value) { lastPull = app.syncEngine.lastSyncTime; quietSince = now }
            lastPull > 0 && now - quietSince > 1_500
        }
    }

    @Test
    fun rollsMadeOnTheConfirmScreenSyncWithTheirPhotosIntoAnEmptiedInstall() {
        val home = launchHome()
        val rollId = createRoll(home)
        assertFalse(storedRoll(rollId)!!.cloudSyncEnabled)

        // The sign-in makes the roll the account's; the login sync pushes it.
        val settings = openSettings(home)
        logIn(settings)
        await("pushed") { storedRoll(rollId)!!.let { it.syncStatus == "SYNCED" && it.serverVersion > 0 } }
        // The login sync's upload runs have ended: one stopped by the switch to mobile data stays RUNNING, read no
        // photos, and the import's requests (KEEP) would be dropped until WorkManager's 30 s backoff.
        await("upload run ended") { WorkManager.getInstance(app).getWorkInfosForUniqueWork("photo_upload").get().all { it.state.isFinished } }

        // Two photos imported on the roll screen while on mobile data: each write pushes the roll; the uploads wait for Wi-Fi.
        onNetwork(wifi = false)
        val bytes = listOf(jpeg(0xff8800), jpeg(0x0088ff))
        importPhotos(rollId, bytes.mapIndexed { i, b -> mediaStorePicture("frame0$i.jpg", b) })
        await("imported") { storedRoll(rollId)!!.syncStatus == "SYNCED" && cloudRoll(rollId).photosJson?.size == 2 }
        awaitSyncSettled() // the import's own syncs have run: the push that sent both photos has queued both uploads
        assertTrue(backend.sync.blobs.isEmpty())
        // On Wi-Fi WorkManager runs the upload (upload-url, PUT, confirm), which marks the roll for push.
        // The OS tells a network callback of the current network as it registers, Robolectric does not: WorkManager's,
        // registered as it starts watching the queued upload's constraints, may come after the switch and hears of it again.
        await("uploaded") { onNetwork(wifi = true); photosOf(rollId).all { it.cloudKey != null } }

        // Signed in, a roll made on the confirm screen is the account's at once: the app's next push sends it, and the
        // photos' keys on the version the last push stored.
        val signedInRollId = createRoll(home)
        await("pushed") { listOf(rollId, signedInRollId).all { storedRoll(it)!!.syncStatus == "SYNCED" } }
        assertTrue(cloudRoll(rollId).photosJson!!.all { it.cloudKey != null })
        val versions = listOf(rollId, signedInRollId).map { cloudRoll(it).version }
        assertEquals(versions, listOf(rollId, signedInRollId).map { storedRoll(it)!!.serverVersion })
        val keys = photosOf(rollId).map { it.cloudKey!! }
        assertEquals(bytes.map { it.toList() }, keys.map { backend.sync.blobs[it]!!.bytes.toList() })

        // A second install of the same account: empty database and sync cursor. On mobile data the sync
        // button asks first, as the Wi-Fi-only preference is on; the user syncs anyway. No sync of this install is under way.
        awaitSyncSettled()
        io { (graph.appDatabase.get() as AppDatabase).clearAllTables() }
        app.getSharedPreferences("sync_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        onNetwork(wifi = false)
        syncNow(settings)
        pressDialogButton("仍要同步")
        await("pulled") { storedRoll(rollId) != null && storedRoll(signedInRollId) != null }
        assertEquals(versions, listOf(rollId, signedInRollId).map { storedRoll(it)!!.serverVersion })
        assertEquals("Kodak Portra 400", storedRoll(rollId)!!.name)
        assertEquals(keys, photosOf(rollId).map { it.cloudKey })
    }

    @Test
    fun rollMadeWhileSignedInGoesUpWithoutSyncNow() {
        val home = launchHome()
        signIn(backend, phone)
        awaitSyncSettled()
        // 开始拍摄 saves the roll; the sync that the save schedules pushes it within a few seconds, no 立即同步 tapped.
        val rollId = createRoll(home)
        val saved = System.currentTimeMillis()
        await("pushed") { io { syncApi.getFilmRoll(rollId) }.body()?.name == "Kodak Portra 400" }
        assertTrue(System.currentTimeMillis() - saved < 5_000)
        await("synced") { storedRoll(rollId)!!.syncStatus == "SYNCED" }
    }

    /**
     * Home pressed, then the app opened again: each started screen stops as ActivityController stops it, the process
     * reports the move to the background after its delay, and [top] starts again.
     */
    private fun leaveAndComeBack(top: Activity) {
        val screens = synchronized(app.frontLock) { app.trackedActivities.keys.filterIsInstance<Activity>() }
        shadowOf(Looper.getMainLooper()).runPaused { screens.forEach(::stopScreen) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().lifecycle.currentState)
        reflector(ActivityReflector::class.java, top).performRestart(true)
        reflector(ActivityReflector::class.java, top).performResume(true, "resume()")
    }

    @Test
    fun photosUploadedAfterTheRollsSaveGoUpWhenTheAppComesBack() {
        MigrationStateManager(app).markCompleted(0) // an install whose one-time photo migration (a write of every roll) ran before
        val home = launchHome()
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS) // home's deferred startup (after 3 s) has run, as on a device
        signIn(backend, phone)
        awaitSyncSettled()
        val rollId = createRoll(home)
        // Imported on mobile data: the roll goes up without keys; on Wi-Fi the uploads mark it for push.
        onNetwork(wifi = false)
        val screen = importPhotos(rollId, listOf(jpeg(0xff8800), jpeg(0x0088ff)).mapIndexed { i, b -> mediaStorePicture("frame0$i.jpg", b) })
        await("imported") { storedRoll(rollId)!!.syncStatus == "SYNCED" && cloudRoll(rollId).photosJson?.size == 2 }
        awaitSyncSettled() // the import's own syncs have run
        await("uploaded") { onNetwork(wifi = true); photosOf(rollId).all { it.cloudKey != null } && storedRoll(rollId)!!.syncStatus == "PENDING_PUSH" }
        // Back in the foreground on the roll screen, no 立即同步 tapped: the foreground sync pushes the keys.
        leaveAndComeBack(screen)
        await("keys pushed") { storedRoll(rollId)!!.syncStatus == "SYNCED" && cloudRoll(rollId).photosJson!!.all { it.cloudKey != null } }
        assertEquals(photosOf(rollId).map { it.cloudKey }.toSet(), cloudRoll(rollId).photosJson!!.map { it.cloudKey }.toSet())
    }

    @Test
    fun uploadBeyondTheQuotaMarksThePhotoAndStoresNothing() {
        backend.close()
        serve(BackendServer(freeQuotaBytes = 10))
        val roll = newRoll(localPhotos(1))
        launchHome()
        signIn(backend, phone)
        await("refused") { photosOf(roll.id).single().cloudStatus == "quota_exceeded" }
        assertTrue(backend.sync.blobs.isEmpty())
    }

    // Twenty queued uploads that used up their five tries, queued first, do not hold back a later photo's upload.
    @Test
    fun photoQueuedAfterTwentyExhaustedUploadsStillGoesUp() {
        val roll = newRoll(localPhotos(1))
        io { (graph.appDatabase.get() as AppDatabase).photoUploadDao().insertAll((1..20).map {
            PhotoUploadTask("old$it", roll.id, "/gone/old$it.jpg", "local", 1L, "image/jpeg", "pending", retryCount = 5, createdAt = 1L)
        }) }
        launchHome()
        signIn(backend, phone)
        await("uploaded") { photosOf(roll.id).single().cloudKey != null }
    }

    @Test
    fun noteEditedWhileAnotherDeviceChangedTheRollGoesUpOnTheServerVersion() {
        val roll = newRoll()
        launchHome()
        signIn(backend, phone)
        await("pushed") { storedRoll(roll.id)!!.syncStatus == "SYNCED" }
        // The syncs that the roll's creation and the sign-in set off have all run, so none pulls the rename below.
        awaitSyncSettled()
        // Another device renames the roll: the version this install holds is now behind the server's.
        io { syncApi.pushFilmRolls(PushRequest(listOf(PushChange(roll.id, 1, mapOf("id" to roll.id, "name" to "Renamed elsewhere"))))) }

        // The note typed on the roll screen: its push is refused as a conflict, so the roll takes the server's version and goes up on it.
        val detail = openRoll(roll.id)
        await("roll shown") { detail.metadataView.text.isNotEmpty() }
        click(detail, detail.metadataView.text.toString())
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).let { it.clickOnItem(it.items.indexOf("备注")) }
        ShadowLooper.idleMainLooper()
        views(detail.window.decorView).filterIsInstance<EditText>().last().setText("shot at dusk")
        click(detail, "保存")
        await("note pushed") { cloudRoll(roll.id).notes == "shot at dusk" }
        assertEquals("Roll", cloudRoll(roll.id).name)
        await("synced") { storedRoll(roll.id)!!.let { it.syncStatus == "SYNCED" && it.serverVersion == cloudRoll(roll.id).version } }
    }

    @Test
    fun photoNoteEditedOnAnotherDeviceShowsAfterThePull() {
        val photo = localPhotos(1).single().copy(shootingNotes = "sunny")
        val roll = newRoll(listOf(photo))
        onNetwork(wifi = false) // the upload waits for Wi-Fi, so the roll stays as pushed
        val home = launchHome()
        signIn(backend, phone)
        await("pushed") { storedRoll(roll.id)!!.syncStatus == "SYNCED" && cloudRoll(roll.id).photosJson?.size == 1 }
        awaitSyncSettled()
        // Another device edits the photo's note and pushes the roll on the version it read.
        val cloud = cloudRoll(roll.id)
        val edited = cloud.copy(photosJson = cloud.photosJson!!.map { it.copy(metadata = mapOf("shootingNotes" to "shot at dusk")) })
        val data: Map<String, Any?> = Gson().fromJson(Gson().toJson(edited), object : TypeToken<Map<String, Any?>>() {}.type)
        io { syncApi.pushFilmRolls(PushRequest(listOf(PushChange(roll.id, cloud.version, data)))) }

        // 立即同步 pulls the newer version; the photo's detail screen shows the other device's note.
        syncNow(openSettings(home))
        pressDialogButton("仍要同步")
        await("pulled") { storedRoll(roll.id)!!.serverVersion == cloudRoll(roll.id).version }
        val screen = openRoll(roll.id)
        screen.cell(photo.id).tap()
        val detail = next<NativePhotoDetailActivity>(screen)
        await("detail") { detail.currentPhoto()?.id == photo.id }
        assertTrue(detail.infoView.text.toString(), detail.infoView.text.contains("shot at dusk"))
    }

    @Test
    fun pulledCloudPhotoWithoutThumbnailGetsProxyBackfilled() {
        launchHome()
        signIn(backend, phone)
        val bytes = jpeg(0xff8800)
        // Another device uploaded the original without a thumbnail and pushed its roll.
        val slot = io { syncApi.requestUploadUrls(UploadUrlRequest(listOf(UploadPhotoInfo("p2", "image/jpeg", bytes.size.toLong())))) }.body()!!.results.single()
        OkHttpClient().newCall(Request.Builder().url(slot.uploadUrl!!).put(bytes.toRequestBody("image/jpeg".toMediaType())).build()).execute().close()
        io { syncApi.confirmUploads(UploadConfirmRequest(listOf(ConfirmedPhoto("p2", slot.cloudKey!!, bytes.size.toLong())), emptyList())) }
        val photo = mapOf("id" to "p2", "url" to "", "fileName" to "frame02.jpg", "cloudKey" to slot.cloudKey, "cloudStatus" to "uploaded")
        io { syncApi.pushFilmRolls(PushRequest(listOf(PushChange("roll-2", 0, mapOf("id" to "roll-2", "name" to "Tri-X", "photosJson" to listOf(photo)))))) }

        // The sync pulls the roll; WorkManager runs the back-fill it queued.
        syncNow(Robolectric.buildActivity(NativeSettingsActivity::class.java).setup().get())
        await("back-filled") { storedRoll("roll-2")?.let { photosOf("roll-2").single().thumbCloudKey } != null }
        assertTrue(backend.sync.blobs[photosOf("roll-2").single().thumbCloudKey]!!.bytes.isNotEmpty())
    }

    @Test
    fun copyModeFromSettingsCopiesAReferencedPhotoIntoAppStorage() {
        val bytes = jpeg(0xff8800)
        // A photo in the device gallery, referenced by its MediaStore URI.
        val uri = mediaStorePicture("frame03.jpg", bytes)
        val roll = newRoll(listOf(Photo(id = "p3", url = uri.toString(), fileName = "frame03.jpg")))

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
