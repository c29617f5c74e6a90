package com.selrotec

import android.widget.TextView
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
}
