package unnamed

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The sheet that picks where photos for a roll are imported from. */
object BottomSheetHelper {
    /**
     * Shows the import-source sheet: the phone album, Baidu netdisk or WebDAV. [onHidden] runs
     * when the sheet is closed without a choice. Returns the sheet.
     */
    @JvmStatic
    fun showBottomSheet(
        activity: Activity,
        dark: Boolean,
        onHidden: () -> Any?,
        onAlbum: () -> Any?,
        onBaidu: () -> Any?,
        onWebDav: () -> Any?,
    ): Dialog {
        val sheet = BottomSheetDialog(activity)
        var chosen = false
        val density = activity.resources.displayMetrics.density
        val pad = (16 * density).toInt()
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, pad, 0, pad * 2)
            setBackgroundColor(if (dark) 0xFF1C1C1E.toInt() else 0xFFFFFFFF.toInt())
        }
        for ((label, action) in listOf("从手机相册导入" to onAlbum, "从百度网盘导入" to onBaidu, "从 WebDAV 导入" to onWebDav)) {
            val row = TextView(activity)
            row.text = label
            row.textSize = 16f
            row.gravity = Gravity.CENTER_VERTICAL
            row.setTextColor(if (dark) 0xFFFFFFFF.toInt() else 0xFF111111.toInt())
            row.setPadding(pad * 3 / 2, pad, pad * 3 / 2, pad)
            row.setOnClickListener {
                chosen = true
                sheet.dismiss()
                action()
            }
            content.addView(row)
        }
        sheet.setContentView(content)
        sheet.setOnDismissListener { if (!chosen) onHidden() }
        sheet.show()
        return sheet
    }
}
