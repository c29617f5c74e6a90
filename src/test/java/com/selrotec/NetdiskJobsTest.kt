package com.selrotec

import android.app.Activity
import com.selrotec.data.remote.auth.BaiduAuthException
import java.awt.image.BufferedImage
import java.io.File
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
import org.robolectric.shadows.ShadowToast
import stubs.baidu.BaiduServer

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

    /** Settings' Baidu netdisk row opens the login, or the manage screen once signed in. */
    private inline fun <reified T : Activity> fromSettings(): T {
        val settings = Robolectric.buildActivity(NativeSettingsActivity::class.java).setup().get()
        click(settings, settings.getString(R.string.settings_baidu_netdisk))
        return next(settings)
    }

    // J22: settings opens the login page in the screen's WebView; the page's redirect to the callback signs in and closes it.
    @Test
    fun baiduLoginFromSettings() {
        val screen = fromSettings<NativeBaiduAuthActivity>()
        val web = screen.webView!!
        val authorize = shadowOf(web).lastLoadedUrl
        assertEquals("openapi.baidu.com", authorize.toHttpUrl().host)
        // The user consents on the page, which redirects the WebView to the callback.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, baidu.consent(authorize)))
        await("signed in") { app.baiduAuthService.isAuthenticated.value && screen.isFinishing }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        fromSettings<NativeBaiduManageActivity>()
    }

    // J23: the roll screen's import offers the netdisk; the browser lists folders and images only, opens a folder and imports the picked photo.
    // A picked .avif (downloaded whole) asks first; a plain JPEG with thumbnails does not.
    @Test
    fun browseBaiduAndImportIntoRoll() {
        File(tmp.root, "disk/Film/scan3.avif").writeBytes(ByteArray(64))
        baiduLogin(baidu)
        val roll = newRoll()
        val screen = next<NativeBaiduBrowserActivity>(openRoll(roll.id).importFrom("从百度网盘导入"))
        await("root listing") { texts(screen.listView).contains("Film") }
        click(screen, "Film")
        await("folder") { texts(screen.listView).contains("scan2.jpg") }
        assertFalse(texts(screen.listView).contains("notes.txt"))
        click(screen, "scan3.avif")
        click(screen, "导入 1 张")
        await("avif prompt") { ShadowDialog.getLatestDialog()?.isShowing == true }
        pressDialogButton("取消")
        await("prompt closed") { !screen.isPreparingImport }
        assertFalse(screen.isFinishing)
        click(screen, "scan3.avif")
        click(screen, "scan2.jpg")
        click(screen, "导入 1 张")
        await("imported") { screen.isFinishing }
        await("thumbnail") { photosOf(roll.id).singleOrNull()?.thumbnail != null }
        val photo = photosOf(roll.id).single()
        assertEquals("scan2.jpg", photo.fileName)
        assertEquals("baidu", photo.importSource)
        assertTrue(File(photo.thumbnail!!).length() > 0)
    }

    // J24: the manage screen shows the SVIP membership, cleans duplicate thumbnails out of the netdisk sandbox, and logs out.
    @Test
    fun manageScreenShowsSvipCleansSandboxAndLogsOut() {
        val sandbox = File(tmp.root, "disk/apps/Selrotec/.selrotec_apaas_thumb").apply { mkdirs() }
        listOf("source_7_100.jpg", "source_7_200.jpg", "source_7_original_300.jpg", "source_8_100.jpg").forEach { jpeg(File(sandbox, it), 20, 20) }
        baiduLogin(baidu)
        val screen = fromSettings<NativeBaiduManageActivity>()
        await("svip") { texts(screen.listContainer).contains("会员\u3000SVIP") }
        click(screen, "清理网盘缩略图缓存")
        await("cleaned") { ShadowToast.getTextOfLatestToast() == "已清理 1 个文件" }
        assertEquals(setOf("source_7_200.jpg", "source_7_original_300.jpg", "source_8_100.jpg"), sandbox.list()!!.toSet())
        click(screen, "退出登录")
        pressDialogButton("退出")
        await("logged out") { texts(screen.listContainer).contains("未登录") }
        assertFalse(app.baiduAuthService.isAuthenticated.value)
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
        click(screen, "未登录百度网盘，点击登录")
        pressDialogButton("去登录")
        next<NativeBaiduAuthActivity>(screen)
    }
}
