package com.selrotec

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.remote.auth.BaiduAuthException
import java.awt.image.BufferedImage
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.baidu.BaiduServer
import unnamed.ActionClickListener

/** J22-J24: Baidu netdisk login, browsing and import into a roll, and the manage screen. */
@RunWith(SelrotecTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NetdiskJobsTest {
    @get:Rule val tmp = TemporaryFolder()
    @get:Rule val backend = BackendRule()
    private lateinit var baidu: BaiduServer

    @Before
    fun setUp() {
        val disk = tmp.newFolder("disk")
        File(disk, "Film").mkdirs()
        jpeg(File(disk, "Film/scan1.jpg"))
        jpeg(File(disk, "Film/scan2.jpg"))
        File(disk, "Film/notes.txt").writeText("not a photo")
        baidu = startBaidu(disk)
    }

    @After
    fun tearDown() = baidu.close()

    private fun jpeg(file: File, w: Int = 300, h: Int = 200) =
        ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).apply { createGraphics().apply { color = java.awt.Color.ORANGE; fillRect(0, 0, w, h) } }, "jpg", file)

    // J22: the login page opens in the screen's WebView; the callback it redirects to signs in and closes the screen.
    @Test
    fun baiduLoginFinishesThroughTheAuthScreen() {
        val screen = Robolectric.buildActivity(NativeBaiduAuthActivity::class.java).setup().get()
        val web = screen.webView!!
        val authorize = shadowOf(web).lastLoadedUrl
        assertEquals("openapi.baidu.com", authorize.toHttpUrl().host)
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, baidu.consent(authorize)))
        await("signed in") { app.baiduAuthService.isAuthenticated.value && screen.isFinishing }
    }

    // J23: the browser lists folders first and only images, opens a folder, and imports the picked photo into the roll.
    @Test
    fun browseBaiduAndImportIntoRoll() {
        baiduLogin(baidu)
        val roll = FilmRollEntity(
            id = UUID.randomUUID().toString(), name = "Netdisk", model = "Portra 400", cameraModel = null, isCustom = false,
            createdAt = System.currentTimeMillis(), location = null, photosJson = "[]", photoCount = 0, coverUrl = null, modelId = null, labId = null,
        )
        io { app.filmRepository.saveFilmRoll(roll) }
        val screen = Robolectric.buildActivity(NativeBaiduBrowserActivity::class.java,
            Intent(app, NativeBaiduBrowserActivity::class.java).putExtra(NativeBaiduBrowserActivity.EXTRA_ROLL_ID, roll.id)).setup().get()
        val vm = screen.browserViewModel
        await("root listing") { vm.state.value.loaded && vm.state.value.items.isNotEmpty() }
        ActionClickListener(true, vm.state.value.items.single { it.file.server_filename == "Film" }, screen).onClick(screen.listView)
        await("folder") { vm.state.value.path == "/Film" && vm.state.value.loaded && vm.state.value.items.size == 2 }
        assertEquals(listOf("scan1.jpg", "scan2.jpg"), vm.state.value.items.map { it.file.server_filename }.sorted())
        ActionClickListener(true, vm.state.value.items.single { it.file.server_filename == "scan2.jpg" }, screen).onClick(screen.listView)
        await("selection") { screen.importButton.isEnabled }
        screen.importButton.performClick()
        await("imported") { screen.isFinishing }
        await("thumbnail") { photosOf(roll.id).singleOrNull()?.thumbnail != null }
        val photo = photosOf(roll.id).single()
        assertEquals("scan2.jpg", photo.fileName)
        assertEquals("baidu", photo.importSource)
        assertTrue(File(photo.thumbnail!!).length() > 0)
    }

    // J24: the manage screen shows the SVIP membership and cleans duplicate thumbnails out of the netdisk sandbox.
    @Test
    fun manageScreenShowsSvipAndCleansSandboxDuplicates() {
        val sandbox = File(tmp.root, "disk/apps/Selrotec/.selrotec_apaas_thumb").apply { mkdirs() }
        listOf("source_7_100.jpg", "source_7_200.jpg", "source_7_original_300.jpg", "source_8_100.jpg").forEach { jpeg(File(sandbox, it), 20, 20) }
        baiduLogin(baidu)
        val screen = Robolectric.buildActivity(NativeBaiduManageActivity::class.java).setup().get()
        await("svip") { texts(screen.listContainer).contains("会员\u3000SVIP") }
        texts(screen.listContainer).indexOf("清理网盘缩略图缓存").let { screen.listContainer.getChildAt(it).performClick() }
        await("cleaned") { ShadowToast.getTextOfLatestToast() == "已清理 1 个文件" }
        assertEquals(setOf("source_7_200.jpg", "source_7_original_300.jpg", "source_8_100.jpg"), sandbox.list()!!.toSet())
    }

    // errno 111 (expired token) refreshes the login once and retries; a refused refresh logs out and the browser offers the login again.
    @Test
    fun expiredTokenIsRefreshedAndARefusedRefreshLogsOut() {
        baiduLogin(baidu)
        val auth = app.baiduAuthService
        val netdisk = graph.baiduNetdiskService.get()
        val before = auth.getAuthData()!!
        baidu.expireTokens()
        assertEquals(listOf("Film"), io { netdisk.fetchFileList("/", true) }.map { it.server_filename })
        assertNotEquals(before["access_token"], auth.getAuthData()!!["access_token"])
        // The old login's refresh token was used up by the refresh above.
        auth.restoreAuthData(before)
        baidu.expireTokens()
        val error = runCatching { io { netdisk.fetchFileList("/", true) } }.exceptionOrNull()
        assertTrue(error is BaiduAuthException.Unauthorized)
        assertFalse(auth.isAuthenticated.value)
        // The browser then offers the login screen again.
        val screen = Robolectric.buildActivity(NativeBaiduBrowserActivity::class.java).setup().get()
        assertEquals("未登录百度网盘，点击登录", screen.statusLabel.text.toString())
        screen.statusLabel.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(NativeBaiduAuthActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
