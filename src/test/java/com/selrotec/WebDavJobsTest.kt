package com.selrotec

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.webdav.SynologyThumbService
import com.selrotec.data.webdav.WebDAVAccountStore
import java.awt.image.BufferedImage
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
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
import stubs.synology.SynologyServer
import unnamed.RollDetailAction
import unnamed.WebDavItemClickListener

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

    /** Fills the account form as a user would and presses test (save = false) or save. */
    private fun submitForm(password: String, save: Boolean, synologyUrl: String = ""): NativeWebDAVConfigActivity {
        val screen = Robolectric.buildActivity(NativeWebDAVConfigActivity::class.java).setup().get()
        with(screen.configView) {
            nameField.setText("NAS")
            hostField.setText("127.0.0.1")
            portField.setText(port.toString())
            pathField.setText("/")
            httpsSwitch.isChecked = false
            usernameField.setText("ann")
            passwordField.setText(password)
            synologyField.setText(synologyUrl)
            if (save) onSave(readForm()) else onTestConnection(readForm())
        }
        await("test finished") { screen.webDavClient.state.value.let { !it.isTesting && (it.setupError != null || it.setupSuccess != null || it.account != null) } }
        return screen
    }

    /** The account as the config screen saves it, for the jobs that start from a saved account. */
    private fun savedAccount(synologyUrl: String = "") {
        rclone.saveAccount(store)
        store.saveFormData(WebDAVAccountStore.FormData(host = "127.0.0.1", port = port.toString(), useHttps = false, username = "ann", synologyWebApiUrl = synologyUrl))
    }

    private fun newRoll(): String {
        val roll = FilmRollEntity(
            id = UUID.randomUUID().toString(), name = "NAS", model = "HP5", cameraModel = null, isCustom = false,
            createdAt = System.currentTimeMillis(), location = null, photosJson = "[]", photoCount = 0, coverUrl = null, modelId = null, labId = null,
        )
        io { app.filmRepository.saveFilmRoll(roll) }
        return roll.id
    }

    private fun browser(rollId: String) = Robolectric.buildActivity(NativeWebDAVBrowserActivity::class.java,
        Intent(app, NativeWebDAVBrowserActivity::class.java).putExtra(NativeWebDAVBrowserActivity.EXTRA_ROLL_ID, rollId)).setup().get()

    // J25: testing the connection leaves nothing saved; saving keeps the account and its password, and closes the form.
    @Test
    fun webDavAccountIsTestedThenSaved() {
        assertEquals("✅ 连接成功！", submitForm("secret", save = false).webDavClient.state.value.setupSuccess)
        assertNull(store.loadAccount())
        val screen = submitForm("secret", save = true)
        assertEquals("http://127.0.0.1:$port/", store.loadAccount()!!.baseURLString)
        assertEquals("secret", store.passwordForCurrentAccount())
        await("closed") { screen.isFinishing }
    }

    // A wrong password is refused and the account saved before stays as it was.
    @Test
    fun wrongPasswordIsRefusedAndKeepsTheSavedAccount() {
        submitForm("secret", save = true)
        val refused = submitForm("wrong", save = true)
        assertNotNull(refused.webDavClient.state.value.setupError)
        assertEquals("secret", store.passwordForCurrentAccount())
    }

    // J26: without Pro the roll's WebDAV entry shows the Pro notice and opens no browser (the browser's
    // listing itself is J27's first step). Pro needs an entitlement the app verifies with its own key,
    // which no stand-in can sign, so the Pro side is not reached here.
    @Test
    fun webDavBrowsingNeedsPro() {
        savedAccount()
        val rollId = newRoll()
        val roll = openRoll(rollId)
        await("pro state") { !roll.rollViewModel.connectionState.value }
        RollDetailAction(roll, 4).invoke()
        assertNull(shadowOf(roll).nextStartedActivity)
        val notice = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(notice.isShowing && notice.findViewById<TextView>(android.R.id.message)!!.text.contains("PRO"))
    }

    // J27: the picked image is imported into the roll and downloaded into the app's files.
    @Test
    fun webDavImportAddsThePhotoToTheRoll() {
        savedAccount()
        val rollId = newRoll()
        val screen = browser(rollId)
        await("root") { screen.items.any { it.name == "Film" } }
        WebDavItemClickListener(true, screen.items.single { it.name == "Film" }, screen).onClick(screen.listRoot())
        await("folder") { screen.items.any { it.name == "frame01.jpg" } }
        WebDavItemClickListener(true, screen.items.single { it.name == "frame01.jpg" }, screen).onClick(screen.listRoot())
        await("picked") { screen.importButton.isEnabled }
        screen.importButton.performClick()
        await("imported") { photosOf(rollId).singleOrNull()?.status == "ready" }
        val photo = photosOf(rollId).single()
        assertEquals("webdav", photo.importSource)
        assertEquals(320, ImageIO.read(File(Uri.parse(photo.url).path!!)).width)
    }

    // J28: a WebDAV account on a Synology is recognised through the Web API address the form keeps.
    @Test
    fun synologyIsRecognisedFromTheFormsWebApiAddress() {
        SynologyServer(share, "ann", "secret").start().use { syn ->
            savedAccount(synologyUrl = syn.webapiUrl)
            val thumbs = graph.synologyThumbService.get() as SynologyThumbService
            assertTrue(io { thumbs.isSynology() })
            assertTrue(thumbs.isSynologyCurrentAccount())
        }
    }

    private fun NativeWebDAVBrowserActivity.listRoot() = windowRoot
}
