/*
 * Writes one info-level log line, tagged ContactSheetRender, with the sheet, strip and photo
 * metrics of a render followed by every slot rectangle it is given.
 */
package unnamed

import android.util.Log
import com.selrotec.data.model.FilmModelCatalogContactSheetStyle
import com.selrotec.data.model.IndexSheetLayoutSpec

/** Logs where a contact sheet render put its first row of photo slots. */
object LayoutAudit {
    /**
     * Only reads its arguments. Float and Double values are truncated with toInt, so 12.9 prints
     * as 12. A null category, grid size or dx prints as a dash, while a null backgroundUrl prints
     * as the text null.
     */
    fun logSlots(
        format: String,
        category: String?,
        spec: IndexSheetLayoutSpec,
        style: FilmModelCatalogContactSheetStyle,
        backgroundUrl: String?,
        edgePitch: Double,
        gridWidth: Double?,
        gridHeight: Double?,
        sheetWidth: Int,
        stripHeight: Int,
        backgroundWidth: Int,
        backgroundHeight: Int,
        headerHeight: Float,
        stripDrawHeight: Float,
        stripContentHeight: Float,
        rowStep: Float,
        originX: Float,
        stripInset: Float,
        photoWidth: Float,
        photoHeight: Float,
        photoDrawHeight: Float,
        stripInnerHeight: Float,
        extraInset: Float,
        cellGap: Float,
        columnPitch: Float,
        photoColumns: Int,
        tailCrop: Float,
        effectiveWidth: Float,
        slots: List<SlotRect>,
    ) {
        // Each slot prints as column:left,top,widthxheight, and the slots are joined by commas
        // inside brackets. For example, a slot in column 2 at (10.7, 40.2) sized 300.4 by 200.9
        // prints as 2:10,40,300x200.
        Log.i(
            "ContactSheetRender",
            "slotAudit fmt=$format cat=${category ?: "-"} bg=$backgroundUrl ${backgroundWidth}x$backgroundHeight " +
                "sheet=${sheetWidth}x$stripHeight header=${headerHeight.toInt()} strip=${stripDrawHeight.toInt()}/${stripContentHeight.toInt()} " +
                "rowStep=${rowStep.toInt()} origin=(${originX.toInt()},${stripInset.toInt()}) slots=${spec.slotsPerRow} " +
                "photo=${photoWidth.toInt()}x${photoHeight.toInt()} draw=${photoDrawHeight.toInt()} inner=${stripInnerHeight.toInt()} " +
                "extra=${extraInset.toInt()} gap=${cellGap.toInt()} pitch=${columnPitch.toInt()} edgePitch=${edgePitch.toInt()} " +
                "grid=${gridWidth?.toInt() ?: "-"}x${gridHeight?.toInt() ?: "-"} cols=$photoColumns tailCrop=${tailCrop.toInt()} " +
                "effW=${effectiveWidth.toInt()} dx=${style.dxBits7To13 ?: "-"} " +
                slots.joinToString(",", "[", "]") { "${it.column}:${it.left.toInt()},${it.top.toInt()},${it.width.toInt()}x${it.height.toInt()}" },
        )
    }
}
