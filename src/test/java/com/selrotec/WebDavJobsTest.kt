package com.selrotec

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.selrotec.data.webdav.SynologyThumbService
import com.selrotec.data.webdav.WebDAVAccountStore
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import stubs.synology.SynologyServer

/** J25-J28: the WebDAV account (a real `rclone serve webdav`), browsing behind Pro, import into a roll, Synology. */
@RunWith(SelrotecTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WebDavJobsTest {
    @get:Rule val tmp = TemporaryFolder()
    @get:Rule val backend = BackendRule()
    private lateinit var share: File
    private lateinit var rclone: RcloneWebDav
    private val port get() = rclone.port

    @Before
    fun setUp() {
        share = tmp.newFolder("share")
        File(share, "Film").mkdirs()
        ImageIO.write(BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", File(share, "Film/frame01.jpg"))
        File(share, "Film/readme.txt").writeText("not a photo")
        rclone = RcloneWebDav(share, tmp.root)
    }

    @After
    fun tearDown() = rclone.close()

    private val store get() = graph.webDavAccountStore.get() as WebDAVAccountStore

    /** The account as the config screen saves it, for the jobs that start from a saved account. */
    private fun savedAccount() {
        rclone.saveAccount(store)
        store.saveFormData(WebDAVAccountStore.FormData(host = "127.0.0.1", port = port.toString(), useHttps = false, username = "ann"))
    }

    private fun fromSettings(): Activity {
        val settings = Robolectric.buildActivity(NativeSettingsActivity::class.java).setup().get()
        click(settings, settings.getString(R.string.settings_webdav))
        return settings
    }

    /** Types the account into the form as a user would. */
    private fun NativeWebDAVConfigActivity.type(password: String, synologyUrl: String = "") = with(configView) {
        nameField.setText("NAS")
        hostField.setText("127.0.0.1")
        portField.setText(port.toString())
        pathField.setText("/")
        usernameField.setText("ann")
        passwordField.setText(password)
        synologyField.setText(synologyUrl)
        if (httpsSwitch.isChecked) click(this@type, "HTTPS")
    }

    private fun NativeWebDAVConfigActivity.status(): String? =
        configView.testStatus.takeIf { it.isShown && !webDavClient.state.value.isTesting }?.text?.toString()

    // J25: settings opens the form; testing the connection keeps nothing, saving keeps the account; the manage screen then disconnects it.
    @Test
    fun webDavAccountIsTestedSavedAndDisconnected() {
        val settings = fromSettings()
        val config = next<NativeWebDAVConfigActivity>(settings)
        config.type("secret")
        click(config, "测试连接")
        await("tested") { config.status() == "✅ 连接成功！" }
        assertNull(store.loadAccount())
        click(config, "保存")
        await("closed") { config.isFinishing }
        assertEquals("http://127.0.0.1:$port/", store.loadAccount()!!.baseURLString)
        assertEquals("secret", store.passwordForCurrentAccount())
        click(settings, settings.getString(R.string.settings_webdav))
        val manage = next<NativeWebDAVManageActivity>(settings)
        assertTrue(texts(manage.listContainer).containsAll(listOf("127.0.0.1", "ann")))
        click(manage, "断开连接")
        pressDialogButton("断开")
        assertEquals("已断开连接", ShadowToast.getTextOfLatestToast())
        assertNull(store.loadAccount())
        assertTrue(texts(manage.listContainer).contains("配置 WebDAV 服务器"))
    }

    // Reconfiguring with a wrong password is refused; the form stays open and the saved account stays as it was.
    @Test
    fun wrongPasswordIsRefusedAndKeepsTheSavedAccount() {
        savedAccount()
        val manage = next<NativeWebDAVManageActivity>(fromSettings())
        click(manage, "重新配置")
        val config = next<NativeWebDAVConfigActivity>(manage)
        assertEquals("127.0.0.1", config.configView.hostField.text.toString())
        config.configView.passwordField.setText("wrong")
        click(config, "保存")
        await("refused") { config.status() != null }
        assertNotNull(config.webDavClient.state.value.setupError)
        assertFalse(config.isFinishing)
        assertEquals("secret", store.passwordForCurrentAccount())
    }

    // J26: without Pro, the roll screen's WebDAV import shows the Pro notice and opens no browser. Pro needs an
    // entitlement the app verifies with its own key, which no stand-in can sign, so the Pro side is not reached here.
    @Test
    fun webDavBrowsingNeedsPro() {
        savedAccount()
        val screen = openRoll(newRoll().id).importFrom("从 WebDAV 导入")
        assertNull(shadowOf(screen).nextStartedActivity)
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).containsAll(listOf("需要 Selrotec PRO", "此功能为 Selrotec PRO 专享，开通会员后可从 WebDAV 导入照片。")))
    }

    /** The browser as the roll's WebDAV import starts it for a Pro user. */
    private fun browser(rollId: String) = Robolectric.buildActivity(NativeWebDAVBrowserActivity::class.java,
        Intent(app, NativeWebDAVBrowserActivity::class.java).putExtra(NativeWebDAVBrowserActivity.EXTRA_ROLL_ID, rollId)).setup().get()

    /** Opens the folder Film, picks frame01.jpg, imports it and waits for it in the roll. */
    private fun importFrame(screen: NativeWebDAVBrowserActivity, rollId: String) {
        await("root") { texts(screen.windowRoot).contains("Film") }
        click(screen, "Film")
        await("folder") { texts(screen.windowRoot).contains("frame01.jpg") }
        // The folder lists what it holds, not itself.
        assertEquals(listOf("Film/frame01.jpg"), screen.items.map { it.path })
        click(screen, "frame01.jpg")
        click(screen, "导入 1 张")
        await("imported") { photosOf(rollId).singleOrNull()?.status == "ready" }
    }

    // J27: the picked image is imported into the roll and downloaded into the app's files.
    @Test
    fun webDavImportAddsThePhotoToTheRoll() {
        savedAccount()
        val rollId = newRoll().id
        importFrame(browser(rollId), rollId)
        val photo = photosOf(rollId).single()
        assertEquals("webdav", photo.importSource)
        assertEquals(320, ImageIO.read(File(Uri.parse(photo.url).path!!)).width)
    }

    // Picking a file the roll holds already, beside a new one, downloads only the new one.
    @Test
    fun importOfAFileTheRollHoldsDownloadsOnlyTheNewOne() {
        ImageIO.write(BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", File(share, "Film/frame02.jpg"))
        savedAccount()
        val rollId = newRoll().id
        fun import(vararg names: String) = browser(rollId).let { screen ->
            await("root") { texts(screen.windowRoot).contains("Film") }
            click(screen, "Film")
            await("folder") { texts(screen.windowRoot).contains("frame02.jpg") }
            names.forEach { click(screen, it) }
            click(screen, "导入 ${names.size} 张")
        }
        import("frame01.jpg")
        await("first import") { photosOf(rollId).singleOrNull()?.status == "ready" }
        val first = photosOf(rollId).single()
        import("frame01.jpg", "frame02.jpg")
        await("imported") { photosOf(rollId).map { it.fileName to it.status } == listOf("frame01.jpg" to "ready", "frame02.jpg" to "ready") }
        Thread.sleep(1_000) // a download of the duplicate would have ended by now
        assertEquals(first, photosOf(rollId).first()) // not downloaded again, so its import time stays
    }

    // A folder with '+' in its name opens and lists its photos ('+' in an href is no space).
    @Test
    fun folderWithPlusInItsNameListsItsPhotos() {
        File(share, "HP5+").mkdirs()
        ImageIO.write(BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", File(share, "HP5+/frame02.jpg"))
        savedAccount()
        val screen = browser(newRoll().id)
        await("root") { texts(screen.windowRoot).contains("HP5+") }
        click(screen, "HP5+")
        await("folder") { texts(screen.windowRoot).contains("frame02.jpg") }
        assertEquals(listOf("HP5+/frame02.jpg"), screen.items.map { it.path })
    }

    // J28: without an account the browser asks for one; the form's DSM API address lets the import recognise the Synology.
    @Test
    fun synologyIsRecognisedFromTheFormsWebApiAddress() {
        SynologyServer(share, "ann", "secret").start().use { syn ->
            val rollId = newRoll().id
            val screen = browser(rollId)
            val request = shadowOf(screen).nextStartedActivityForResult
            val config = next<NativeWebDAVConfigActivity>(screen, request.intent)
            config.type("secret", synologyUrl = syn.webapiUrl)
            click(config, "保存")
            await("saved") { config.isFinishing }
            shadowOf(screen).receiveResult(request.intent, shadowOf(config).resultCode, null)
            importFrame(screen, rollId)
            assertTrue((graph.synologyThumbService.get() as SynologyThumbService).isSynologyCurrentAccount())
        }
    }
}
