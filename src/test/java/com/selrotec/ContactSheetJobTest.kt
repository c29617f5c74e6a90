package com.selrotec

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.gson.Gson
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import com.selrotec.data.remote.ApiBackendSettings
import java.awt.image.BufferedImage
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer
import unnamed.RollDetailAction2

/** J12: the roll screen renders its contact sheet; saving and sharing it ask for Pro without it. */
@RunWith(SelrotecTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContactSheetJobTest {
    private val app get() = RuntimeEnvironment.getApplication() as SelrotecApp
    private lateinit var backend: BackendServer

    @Before
    fun pointAtBackend() {
        backend = BackendServer().start()
        app.getSharedPreferences(ApiBackendSettings.PREFS_NAME, 0).edit().putString(ApiBackendSettings.KEY_API_ORIGIN, backend.origin).commit()
    }

    @After
    fun stop() = backend.close()

    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // One task at a time: the sheet keeps posting frames, so the looper never runs idle.
            repeat(50) { shadowOf(Looper.getMainLooper()).runOneTask() }
            Thread.sleep(10)
        }
    }

    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun sheetRendersAndSaveShareAskForPro() {
        val dir = File(app.filesDir, "ImportedPhotos").apply { mkdirs() }
        val photos = (1..3).map { i ->
            val f = File(dir, "p$i.jpg")
            ImageIO.write(BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "jpg", f)
            Photo(id = UUID.randomUUID().toString(), url = f.absolutePath, fileName = f.name, assetIdentifier = "copy:p$i", importSource = "local")
        }
        val roll = FilmRollEntity(
            id = UUID.randomUUID().toString(), name = "Sheet", model = "Portra 400", cameraModel = "Nikon FM2", isCustom = false,
            createdAt = System.currentTimeMillis(), shootingDateAt = 1_700_000_000_000, location = null, photosJson = Gson().toJson(photos),
            photoCount = photos.size, coverUrl = null, modelId = null, labId = null, cloudSyncEnabled = false, syncStatus = "LOCAL_ONLY",
        )
        runBlocking { app.filmRepository.saveFilmRoll(roll) }
        val screen = Robolectric.buildActivity(NativeFilmRollDetailActivity::class.java,
            Intent(app, NativeFilmRollDetailActivity::class.java).putExtra(NativeFilmRollDetailActivity.EXTRA_ROLL_ID, roll.id)).setup().get()
        await("photos") { screen.photoList.size == 3 }

        // The roll's contact sheet action opens the sheet over the grid.
        RollDetailAction2(screen, screen.currentRoll ?: roll, 1).invoke()
        val root = composeRoot(screen.overlayView!!)!!
        fun button(label: String) = nodes(root.semanticsOwner.rootSemanticsNode).firstOrNull {
            it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true
        }
        // The sheet is rendered once its save button is enabled.
        await("render") { button("保存到相册")?.config?.contains(SemanticsProperties.Disabled) == false }

        // Without Pro, save and share each show the Pro notice instead of exporting.
        for (label in listOf("保存到相册", "分享")) {
            ShadowDialog.reset()
            button(label)!!.config[SemanticsActions.OnClick].action!!.invoke()
            await("notice") { ShadowDialog.getLatestDialog()?.isShowing == true }
            val notice = ShadowDialog.getLatestDialog()!!
            assertEquals(label, "保存和分享索引图需要 Selrotec PRO。", notice.findViewById<TextView>(android.R.id.message)!!.text.toString())
            notice.dismiss()
        }
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
