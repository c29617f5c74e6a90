package com.selrotec

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.selrotec.data.model.Photo
import java.awt.image.BufferedImage
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J12: the roll screen renders its contact sheet; saving and sharing it ask for Pro without it. */
@RunWith(SelrotecTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContactSheetJobTest {
    @get:Rule val backend = BackendRule()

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
        val roll = newRoll(photos)
        val screen = openRoll(roll.id)
        await("photos") { screen.photoList.size == 3 }

        // The roll menu's contact sheet opens the sheet over the grid.
        screen.pickMenu("索引图")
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
