package com.selrotec

import com.selrotec.data.model.Photo
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.RollDetailAction2

/** Half-frame split (J11, Pro: refused without it). */
@RunWith(SelrotecTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HalfFrameJobsTest {
    @get:Rule val backend = BackendRule()

    /** Two frames side by side on one scan, with a dark strip between them. */
    private fun halfFrameScan(): Photo {
        val image = BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(220, 200, 180); fillRect(0, 0, 400, 300)
            color = Color.BLACK; fillRect(190, 0, 20, 300); dispose()
        }
        val file = File(app.filesDir, "ImportedPhotos/scan.jpg").apply { parentFile!!.mkdirs() }
        ImageIO.write(image, "jpg", file)
        return Photo(id = UUID.randomUUID().toString(), url = file.absolutePath, fileName = "scan.jpg", assetIdentifier = "copy:scan", importSource = "local")
    }

    private fun visiblePhotos(id: String): List<Photo> = photosOf(id).filter { it.deletedAt == null }

    private fun openHalfFrameRoll(): NativeFilmRollDetailActivity = openRoll(newRoll(listOf(halfFrameScan())).id)

    // J11: the split is a Pro job. Pro comes only from a verified entitlement token, so without it the split is
    // refused with a notice and the scan stays whole.
    @Test
    fun halfFrameSplitNeedsPro() {
        val screen = openHalfFrameRoll()
        RollDetailAction2(screen, storedRoll(screen.rollId)!!, 2).invoke()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("scan.jpg"), visiblePhotos(screen.rollId).map { it.fileName })
    }
}
