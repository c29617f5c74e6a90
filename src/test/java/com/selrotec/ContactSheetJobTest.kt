package com.selrotec

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.TextView
import kotlin.math.abs
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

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

    // A roll of the catalog's Portra 400 draws its photos in the film's index-sheet slots (340 wide, 360 apart, from x 60),
    // in its frame size's cells: a half frame's are half as wide. The first preview shows no failure.
    @Test
    fun sheetDrawsThePhotosInTheFrameSizesCells() {
        agreeToPrivacy()
        launchHome()
        awaitTicking("catalog") { app.filmRepository.filmModels.value.any { it.name == "Portra 400" && it.indexSheetLayout != null } }
        val full = photoCells("35mm")
        assertEquals(3, full.size)
        full.forEachIndexed { i, (left, width) ->
            assertEquals("35mm cell $i left", 60.0 + 360 * i, left, 10.0)
            assertEquals("35mm cell $i width", 340.0, width, 10.0)
        }
        val half = photoCells("半格")
        assertEquals(3, half.size)
        half.forEachIndexed { i, (left, width) ->
            assertEquals("半格 cell $i width", full[i].second / 2, width, 10.0)
            assertEquals("半格 cell $i left", 60.0 + 180 * i, left, 10.0)
        }
        assertFalse(ShadowToast.showedToast("生成预览失败"))
    }

    /** Opens the sheet of a new 135 roll of 3 photos in [size] and returns its photos' cells on the shown picture (left, width in template pixels). */
    private fun photoCells(size: String): List<Pair<Double, Double>> {
        val roll = newRoll(localPhotos(3)).copy(frameFormat = "135", frameSize = size)
        io { app.filmRepository.updateFilmRoll(roll) }
        val screen = openRoll(roll.id)
        awaitDrawing("photos") { screen.photoList.size == 3 }
        screen.pickMenu("索引图")
        // A half frame asks whether the roll was split: it was. The sheet keeps posting frames, so the looper is not run idle.
        if (size == "半格") (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitDrawing("render") { composeButton("保存到相册")?.config?.contains(SemanticsProperties.Disabled) == false }
        // The sheet shows its strip in the background's plain colour; the strip's middle row crosses the photos (dark).
        val isStrip = { p: Int -> abs(Color.red(p) - 200) < 40 && abs(Color.green(p) - 110) < 40 && abs(Color.blue(p) - 50) < 40 }
        var stripRows = emptyList<IntArray>()
        awaitDrawing("sheet") {
            val view = screen.overlayView!!
            val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
            stripRows = (0 until picture.height).map { y -> IntArray(picture.width) { picture.getPixel(it, y) } }
                .filter { row -> row.count(isStrip) > row.size / 4 }
            // The sheet fades in over black: it is read once shown whole, its white background opaque.
            stripRows.isNotEmpty() && picture.getPixel(0, picture.height - 1) == Color.WHITE
        }
        val middle = stripRows[stripRows.size / 2]
        val stripLeft = middle.indexOfFirst(isStrip)
        val scale = (middle.indexOfLast(isStrip) + 1 - stripLeft) / 2286.0
        val dark = middle.map { Color.red(it) < 60 && Color.green(it) < 60 && Color.blue(it) < 60 }
        val cells = mutableListOf<Pair<Double, Double>>()
        var x = 0
        while (x < dark.size) {
            if (!dark[x]) { x++; continue }
            val end = (x until dark.size).firstOrNull { !dark[it] } ?: dark.size
            cells += (x - stripLeft) / scale to (end - x) / scale
            x = end
        }
        // Closing the sheet stops its frames.
        composeButton("返回")!!.config[SemanticsActions.OnClick].action!!.invoke()
        awaitDrawing("closed") { screen.overlayView == null }
        return cells
    }
}
