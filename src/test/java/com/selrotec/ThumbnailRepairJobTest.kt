package com.selrotec

import android.net.Uri
import android.os.Looper
import android.util.Base64
import com.google.gson.Gson
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import com.selrotec.data.webdav.WebDAVAccountStore
import com.selrotec.data.webdav.WebDAVService
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.UUID
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.baidu.BaiduServer
import unnamed.WebDavPaths

/** J13: a netdisk photo whose thumbnail was lost gets it again from the netdisk (Baidu stand-in); a WebDAV photo's original is fetched. */
@RunWith(SelrotecTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThumbnailRepairJobTest {
    @get:Rule val tmp = TemporaryFolder()
    @get:Rule val backend = BackendRule()
    private lateinit var baidu: BaiduServer

    @Before
    fun setUp() {
        val disk = tmp.newFolder("disk")
        File(disk, "Film").mkdirs()
        ImageIO.write(BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", File(disk, "Film/scan1.jpg"))
        baidu = startBaidu(disk)
    }

    @After
    fun tearDown() = baidu.close()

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

    private fun photo(rollId: String): Photo = photosOf(rollId).single()

    /** Opens the roll screen and lets the cover check that its first showing arms run (it waits while covers load). */
    private fun openRollAndWait(rollId: String): NativeFilmRollDetailActivity =
        openRoll(rollId).also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16)) }

    private fun awaitThumbnailBack(rollId: String) {
        await("thumbnail") { photo(rollId).thumbnail != null }
        assertEquals(300, ImageIO.read(File(photo(rollId).thumbnail!!)).width)
    }

    // J13: the roll screen finds the netdisk photo without a local image and restarts the roll's repair, which
    // fetches the thumbnail from the netdisk again.
    @Test
    fun lostThumbnailIsFetchedAgainFromTheNetdisk() {
        baiduLogin(baidu)
        val rollId = rollWithLostThumbnail()
        openRollAndWait(rollId)
        awaitThumbnailBack(rollId)
    }

    // Signed out, the roll screen asks for the netdisk login and its button opens it; the login then fetches the
    // thumbnails that waited for it.
    @Test
    fun loginFetchesTheThumbnailsThatWaitedForIt() {
        baiduLogin(baidu)
        val rollId = rollWithLostThumbnail()
        app.baiduAuthService.logout()
        val screen = openRollAndWait(rollId)
        pressDialogButton("去登录")
        assertEquals(NativeBaiduAuthActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        baiduLogin(baidu)
        awaitThumbnailBack(rollId)
    }

    // J13 high resolution: a long press that previews a WebDAV photo (a real `rclone serve webdav`) fetches its
    // original into the app's files.
    @Test
    fun webDavPhotoGetsItsOriginalFromTheServer() {
        val share = tmp.newFolder("share").apply { File(this, "Film").mkdirs() }
        ImageIO.write(BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", File(share, "Film/frame01.jpg"))
        RcloneWebDav(share, tmp.root).use { rclone ->
            val store = graph.webDavAccountStore.get() as WebDAVAccountStore
            rclone.saveAccount(store)
            val item = io { (graph.webDAVService.get() as WebDAVService).list("Film") }.single { it.name == "frame01.jpg" }
            // The photo as the WebDAV import stores it.
            val asset = WebDavPaths.buildImportItems(store.accountId()!!, listOf(item), null).single().assetIdentifier
            val rollId = newRoll(Photo(id = UUID.randomUUID().toString(), url = "", fileName = "frame01.jpg", importSource = "webdav", assetIdentifier = asset))
            val screen = openRoll(rollId)
            screen.cell(photo(rollId).id).longPress()
            await("original") { photo(rollId).url.startsWith("file:") }
            assertEquals(320, ImageIO.read(File(Uri.parse(photo(rollId).url).path!!)).width)
        }
    }
}
