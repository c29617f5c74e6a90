package com.selrotec

import android.widget.TextView
import com.google.gson.Gson
import com.selrotec.data.model.Photo
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import unnamed.splitFilmRoll

/** Half-frame split (J11, Pro: refused without it). */
@RunWith(SelrotecTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HalfFrameJobsTest {
    @get:Rule val backend = BackendRule()

    /** Two frames side by side on one scan, the left one brighter, with a dark strip between them. */
    private fun halfFrameScan(): Photo {
        val image = BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(220, 200, 180); fillRect(0, 0, 400, 300)
            color = Color(120, 110, 100); fillRect(210, 0, 190, 300)
            color = Color.BLACK; fillRect(190, 0, 20, 300); dispose()
        }
        val file = File(app.filesDir, "ImportedPhotos/scan.jpg").apply { parentFile!!.mkdirs() }
        ImageIO.write(image, "jpg", file)
        return Photo(id = UUID.randomUUID().toString(), url = file.absolutePath, fileName = "scan.jpg", assetIdentifier = "copy:scan", importSource = "local")
    }

    private fun visiblePhotos(id: String): List<Photo> = photosOf(id).filter { it.deletedAt == null }

    /** A 135 half-frame roll holding the scan, whose menu offers the split. */
    private fun openHalfFrameRoll(): NativeFilmRollDetailActivity {
        val roll = newRoll(listOf(halfFrameScan())).copy(frameFormat = "135", frameSize = "半格")
        io { app.filmRepository.updateFilmRoll(roll) }
        return openRoll(roll.id)
    }

    // J11: the split is a Pro job. Pro comes only from a verified entitlement token, so without it the menu's
    // split is refused with a notice and the scan stays whole.
    @Test
    fun halfFrameSplitNeedsPro() {
        val screen = openHalfFrameRoll()
        screen.pickMenu("半格分割")
        val notice = ShadowDialog.getLatestDialog()
        assertEquals("135 半格自动分割为 Selrotec PRO 专享，开通会员后可使用。", notice.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(listOf("scan.jpg"), visiblePhotos(screen.rollId).map { it.fileName })
    }

    // J11 behind the gate: the split job (which the menu runs for Pro) cuts each frame at the dark strip, however
    // the two frames' brightness differs; the roll then holds the two halves, each a whole frame.
    @Test
    fun halfFrameSplitCutsAtTheStrip() {
        val screen = openHalfFrameRoll()
        io { screen.rollViewModel.splitFilmRoll(screen.rollId) }
        val halves = visiblePhotos(screen.rollId)
        assertEquals(listOf("scan_1.jpg", "scan_2.jpg"), halves.map { it.fileName })
        for (half in halves) assertEquals(190.0, ImageIO.read(File(half.url)).width.toDouble(), 2.0)
        await("grid") { screen.photoGridAdapter.photos.map { it.id } == halves.map { it.id } }
    }

    // On a split roll, selecting both halves and a plain photo after them and deleting them in one go empties the
    // roll screen (the split state is dropped once no half is left, and the rest of the batch still goes).
    @Test
    fun deletingHalvesWithAPlainPhotoEmptiesTheRoll() {
        val split = openHalfFrameRoll()
        io { split.rollViewModel.splitFilmRoll(split.rollId) }
        val stored = storedRoll(split.rollId)!!
        val photos = visiblePhotos(stored.id) + localPhotos(1)
        io { app.filmRepository.updateFilmRoll(stored.copy(photosJson = Gson().toJson(photos), photoCount = photos.size)) }
        val screen = openRoll(stored.id)
        screen.pickMenu("选择照片")
        photos.forEach { screen.cell(it.id).tap() }
        click(screen, "删除")
        pressDialogButton("删除")
        await("empty grid") { screen.photoGridAdapter.photos.isEmpty() }
        assertEquals(emptyList<Photo>(), visiblePhotos(stored.id))
    }
}
