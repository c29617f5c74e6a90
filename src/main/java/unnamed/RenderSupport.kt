package unnamed

import android.util.Log
import org.json.JSONObject
import java.io.File

/** Small pieces of the contact sheet renderer: number formats, the render log and hi-res markers. */
object RenderSupport {
    /** A half-frame number format such as "{n}A"; blank means none. */
    fun parseNumberFormat(format: String?): ContactSheetRect.Format? =
        format?.trim()?.takeIf { it.isNotEmpty() }?.let { ContactSheetRect.Format(it) }

    fun logRenderSummary(
        sheetWidth: Int,
        effectiveWidth: Int,
        outWidth: Int,
        outHeight: Int,
        scale: Float,
        headerScale: Float,
        finalWidth: Int,
        finalHeight: Int,
        backgroundWidth: Int,
        backgroundHeight: Int,
        tailCrop: Int,
        photoSpanEnd: Int,
    ) {
        Log.i(
            "ContactSheetRender",
            "templateRenderDone sheetW=$sheetWidth effW=$effectiveWidth out=${outWidth}x$outHeight scale=$scale " +
                "headerScale=$headerScale final=${finalWidth}x$finalHeight bg=${backgroundWidth}x$backgroundHeight " +
                "tailCrop=$tailCrop photoSpanEnd=$photoSpanEnd",
        )
    }

    /** Whether [file]'s ".hi-res" marker reads as JSON naming a known source. */
    fun isMarkerValid(file: File): Boolean = try {
        val json = JSONObject(SelrotecHelpers2.hiResFileFor(file).readText())
        MarkerKind.entries.any { it.source == json.optString("source") }
    } catch (e: Exception) {
        false
    }
}
