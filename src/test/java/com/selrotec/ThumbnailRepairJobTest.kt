package com.selrotec

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import com.selrotec.data.model.WebDAVAccountItem
import com.selrotec.data.model.WebDAVProvider
import com.selrotec.data.remote.ApiBackendSettings
import com.selrotec.data.remote.auth.BaiduOAuthRedirectHandleResult
import com.selrotec.data.webdav.WebDAVAccountStore
import com.selrotec.data.webdav.WebDAVService
import java.awt.image.BufferedImage
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.util.UUID
import javax.imageio.ImageIO
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendServer
import stubs.baidu.BaiduServer
import unnamed.ApplicationComponentImpl
import unnamed.FilmRollDetailCallback
import unnamed.WebDavPaths

/** J13: a netdisk photo whose thumbnail was lost gets it again from the netdisk (Baidu stand-in). */
@RunWith(SelrotecTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThumbnailRepairJobTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication() as SelrotecApp
    private val graph get() = app.generatedComponent() as ApplicationComponentImpl
    private lateinit var backend: BackendServer
    private lateinit var baidu: BaiduServer

    @Before
    fun setUp() {
        val disk = tmp.newFolder("disk")
        File(disk, "Film").mkdirs()
        ImageIO.write(BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", File(disk, "Film/scan1.jpg"))
        backend = BackendServer().start()
        baidu = BaiduServer(disk, vipType = 2).start()
        app.getSharedPreferences(ApiBackendSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(ApiBackendSettings.KEY_API_ORIGIN, backend.origin)
            .apply { BaiduServer.HOSTS.forEach { putString(ApiBackendSettings.KEY_HOST_ORIGIN_PREFIX + it, baidu.origin) } }
            .commit()
    }

    @After
    fun tearDown() {
        baidu.close()
        backend.close()
    }

    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** Signs in through the stand-in's authorize page, as NetdiskJobsTest does. */
    private fun login() {
        val auth = app.baiduAuthService
        val page = auth.authorizeUrl().toHttpUrl()
        val url = baidu.origin.toHttpUrl().newBuilder().encodedPath(page.encodedPath).encodedQuery(page.encodedQuery).build()
        val callback = OkHttpClient.Builder().followRedirects(false).build().newCall(Request.Builder().url(url).build()).execute()
            .use { it.header("Location")!! }
        assertEquals(BaiduOAuthRedirectHandleResult.HandledSuccess, io { auth.handleOAuthCallbackUrl(callback) })
    }

    /** A roll holding the netdisk photo as the Baidu import stores it, with its thumbnail lost. */
    private fun rollWithLostThumbnail(): String {
        val file = io { graph.baiduNetdiskService.get().fetchFileList("/Film", true) }.single()
        return newRoll(Photo(id = UUID.randomUUID().toString(), url = "", fileName = file.server_filename, importSource = "baidu",
            assetIdentifier = "baidu:${file.fs_id}:${Base64.encodeToString(file.path.toByteArray(), Base64.NO_WRAP)}"))
    }

    private fun newRoll(photo: Photo): String {
        val roll = FilmRollEntity(
            id = UUID.randomUUID().toString(), name = "Netdisk", model = "Portra 400", cameraModel = null, isCustom = false,
            createdAt = System.currentTimeMillis(), location = null, photosJson = Gson().toJson(listOf(photo)), photoCount = 1,
            coverUrl = null, modelId = null, labId = null,
        )
        io { app.filmRepository.saveFilmRoll(roll) }
        return roll.id
    }

    private fun openRoll(id: String) = Robolectric.buildActivity(NativeFilmRollDetailActivity::class.java,
        Intent(app, NativeFilmRollDetailActivity::class.java).putExtra(NativeFilmRollDetailActivity.EXTRA_ROLL_ID, id)).setup().get()

    private fun photo(rollId: String): Photo =
        Gson().fromJson<List<Photo>>(io { app.filmRepository.getFilmRollByIdSuspend(rollId) }!!.photosJson, object : TypeToken<List<Photo>>() {}.type).single()

    private fun awaitThumbnailBack(rollId: String) {
        await("thumbnail") { photo(rollId).thumbnail != null }
        assertEquals(300, ImageIO.read(File(photo(rollId).thumbnail!!)).width)
    }

    // J13: a grid cell that failed to load restarts the roll's repair, which fetches the thumbnail from the netdisk again.
    @Test
    fun lostThumbnailIsFetchedAgainFromTheNetdisk() {
        login()
        val rollId = rollWithLostThumbnail()
        val screen = openRoll(rollId)
        FilmRollDetailCallback(screen, 3).invoke(photo(rollId))
        awaitThumbnailBack(rollId)
    }

    // Signed out, the repair waits; the login then fetches the thumbnails that waited for it.
    @Test
    fun loginFetchesTheThumbnailsThatWaitedForIt() {
        login()
        val rollId = rollWithLostThumbnail()
        app.baiduAuthService.logout()
        val screen = openRoll(rollId)
        FilmRollDetailCallback(screen, 3).invoke(photo(rollId))
        login()
        awaitThumbnailBack(rollId)
    }

    // J13 high resolution: opening a WebDAV photo (a real `rclone serve webdav`) fetches its original into the app's files.
    @Test
    fun webDavPhotoGetsItsOriginalFromTheServer() {
        val share = tmp.newFolder("share").apply { File(this, "Film").mkdirs() }
        ImageIO.write(BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", File(share, "Film/frame01.jpg"))
        val port = ServerSocket(0).use { it.localPort }
        val rclone = ProcessBuilder("rclone", "serve", "webdav", share.path, "--addr", "127.0.0.1:$port", "--user", "ann", "--pass", "secret",
            "--config", File(tmp.root, "rclone.conf").path).redirectErrorStream(true).redirectOutput(File(tmp.root, "rclone.log")).start()
        try {
            await("rclone") { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
            val store = graph.webDavAccountStore.get() as WebDAVAccountStore
            store.saveAccount(WebDAVAccountItem(baseURLString = "http://127.0.0.1:$port/", username = "ann", displayName = "NAS", provider = WebDAVProvider.GENERIC), "secret")
            val item = io { (graph.webDAVService.get() as WebDAVService).list("Film") }.single { it.name == "frame01.jpg" }
            // The photo as the WebDAV import stores it.
            val asset = WebDavPaths.buildImportItems(store.accountId()!!, listOf(item), null).single().assetIdentifier
            val rollId = newRoll(Photo(id = UUID.randomUUID().toString(), url = "", fileName = "frame01.jpg", importSource = "webdav", assetIdentifier = asset))
            val screen = openRoll(rollId)
            screen.rollViewModel.launchCacheTask(screen, rollId, photo(rollId))
            await("original") { photo(rollId).url.startsWith("file:") }
            assertEquals(320, ImageIO.read(File(Uri.parse(photo(rollId).url).path!!)).width)
        } finally {
            rclone.destroy()
        }
    }
}
