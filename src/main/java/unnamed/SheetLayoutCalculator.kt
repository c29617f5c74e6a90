package unnamed

import com.selrotec.data.model.IndexSheetLayoutSpec
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

/** Where a contact sheet's photos go on its film strips, in sheet units. */
object SheetLayoutCalculator {
    class SheetLayout(
        val layoutColumns: Int,
        val originX: Float,
        val stripInset: Float,
        val photoColumns: Int,
        val rows: Int,
        val photoWidth: Float,
        val photoHeight: Float,
        val styleCellWidth: Float,
        val styleCellHeight: Float,
        val tailCrop: Float,
        val effectiveWidth: Float,
        val cellGap: Float,
        val rowGap: Float,
        val columnPitch: Float,
    )

    /**
     * The catalog's slots give the columns, the first slot's corner and the gaps. The photo cell is
     * [gridWidth] by [gridHeight] when given (a half frame is narrower than the slot), else the slot.
     * [tailCropWidth] is cut off the strip's end, and as many photo columns as fit in the rest make
     * a row; the photos fill as many rows (strips) as they need.
     */
    fun compute(
        spec: IndexSheetLayoutSpec,
        gridWidth: Double?,
        gridHeight: Double?,
        tailCropWidth: Double?,
        sheetWidth: Float,
        stripHeight: Float,
        photoCount: Int,
    ): SheetLayout {
        val layoutColumns = max(1, spec.slotsPerRow)
        val originX = spec.firstSlotX.toFloat()
        val stripInset = spec.firstSlotY.toFloat()
        val cellGap = max(0.0, spec.columnGap).toFloat()
        val rowGap = spec.rowGap.toFloat()
        val styleCellWidth = if (spec.slotWidth > 0) spec.slotWidth.toFloat()
            else max(1f, (sheetWidth - 2 * originX - (layoutColumns - 1) * cellGap) / layoutColumns)
        val styleCellHeight = if (spec.slotHeight > 0) spec.slotHeight.toFloat() else max(1f, stripHeight - 2 * stripInset)
        val photoWidth = gridWidth?.takeIf { it > 0 }?.toFloat() ?: styleCellWidth
        val photoHeight = gridHeight?.takeIf { it > 0 }?.toFloat() ?: styleCellHeight
        val tailCrop = max(0.0, tailCropWidth ?: 0.0).toFloat()
        val effectiveWidth = max(1f, sheetWidth - tailCrop)
        val columnPitch = photoWidth + cellGap
        // Half a unit of slack keeps a column that fits exactly from being lost to rounding.
        val photoColumns = max(1, floor((effectiveWidth - originX + cellGap + 0.5f) / columnPitch).toInt())
        val rows = max(1, ceil(photoCount / photoColumns.toDouble()).toInt())
        return SheetLayout(
            layoutColumns, originX, stripInset, photoColumns, rows, photoWidth, photoHeight,
            styleCellWidth, styleCellHeight, tailCrop, effectiveWidth, cellGap, rowGap, columnPitch,
        )
    }
}
