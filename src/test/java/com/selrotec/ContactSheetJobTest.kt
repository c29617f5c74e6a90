package com.selrotec

import android.content.DialogInterface
import android.widget.TextView
import com.google.gson.JsonParser
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.backend.CloudSync

/** J12: the roll screen renders its contact sheet; saving and sharing it ask for Pro without it. */
@RunWith(SelrotecTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContactSheetJobTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun sheetRendersAndSaveShareAskForPro() {
        val roll = newRoll(localPhotos(3))
        val screen = openRoll(roll.id)
        awaitDrawing("photos") { screen.photoList.size == 3 }

        // The roll menu's contact sheet opens the sheet over the grid.
        screen.pickMenu("索引图")
        assertNotNull(screen.overlayView)
        // The sheet is rendered once its save button is enabled.
        awaitDrawing("render") { composeButton("保存到相册")?.config?.contains(SemanticsProperties.Disabled) == false }

        // Without Pro, save and share each show the Pro notice instead of exporting.
        for (label in listOf("保存到相册", "分享")) {
            ShadowDialog.reset()
            composeButton(label)!!.config[SemanticsActions.OnClick].action!!.invoke()
            awaitDrawing("notice") { ShadowDialog.getLatestDialog()?.isShowing == true }
            val notice = ShadowDialog.getLatestDialog()!!
            assertEquals(label, "保存和分享索引图需要 Selrotec PRO。", notice.findViewById<TextView>(android.R.id.message)!!.text.toString())
            notice.dismiss()
        }
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    // A half-frame roll's sheet draws its frames in the frame-format catalog's half-frame grid (18x24), not the film style's cells.
    @Test
    fun halfFrameRollSheetUsesTheHalfFrameGrid() {
        val background = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(2286, 581, BufferedImage.TYPE_INT_RGB), "png", it) }
        backend.server.sync.blobs["catalog/portra-sheet.png"] = CloudSync.Blob(background.toByteArray(), "image/png", null)
        backend.server.catalogUpsert("film-models", JsonParser.parseString(
            """{"id": "kodak-portra-400", "name": "Portra 400", "brand": "柯达", "brandEn": "Kodak", "count": 36, "iso": 400, "process": "C-41",
                "frameFormats": [{"format": "135", "sizes": ["全幅", "半格"]}], "indexSheetBackgroundUrl": "${backend.server.origin}api/oss/catalog/portra-sheet.png",
                "indexSheetLayout": {"firstSlotX": 60, "firstSlotY": 40, "slotWidth": 340, "slotHeight": 500, "slotsPerRow": 6, "columnGap": 20}}""").asJsonObject)
        agreeToPrivacy()
        launchHome()
        awaitTicking("catalog") { app.filmRepository.filmModels.value.any { it.indexSheetLayout != null } }
        val roll = newRoll(localPhotos(3)).copy(frameFormat = "135", frameSize = "半格")
        io { app.filmRepository.updateFilmRoll(roll) }
        val screen = openRoll(roll.id)
        awaitDrawing("photos") { screen.photoList.size == 3 }

        screen.pickMenu("索引图")
        // Asked whether the roll was split: it was. The sheet keeps posting frames, so the looper is not run idle.
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitDrawing("half-frame grid") { ShadowLog.getLogsForTag("ContactSheetRender").any { "grid=18x24" in it.msg } }
    }
}
