/*
 * Turns a photo list into rows of six thumbnails for an export sheet, and works out one slot size
 * from the strip width and zoom level. Once the slot size is fixed, photos are taken in groups of
 * six and each thumbnail is loaded in turn through ContactSheetThumbLoader. Progress is reported
 * after every photo, and short rows are padded with null so each row holds exactly six entries.
 */
package unnamed

import android.content.Context
import android.util.Log
import coil.ImageLoader
import com.selrotec.data.model.Photo
import kotlin.math.roundToInt
import kotlinx.coroutines.yield

suspend fun buildExportRows(
    stripWidth: Float,
    zoomLevel: Float,
    photos: List<Photo>,
    decodeOnly: Boolean,
    context: Context,
    imageLoader: ImageLoader,
    perfEnabled: Boolean,
    perfNodes: MutableMap<String, Long>,
    onProgress: ((index: Int, total: Int) -> Unit)?
): List<RenderRow> {
    // Worked example: a stripWidth of 2286 gives exportScale 1, and with zoom 2 the slot is 360 ×
    // 1 × 2 = 720 px wide and 720 / 1.5 = 480 px high.
    val exportScale = stripWidth / 2286f
    // Zoom is clamped, so a zoom of 10 decodes at 4× and 0.2 decodes at 0.5×.
    val decodeScaleFactor = zoomLevel.coerceIn(0.5f, 4.0f)
    val actualSlotBase = 360f
    val adjustedSlotWidthPx = actualSlotBase * exportScale * decodeScaleFactor
    val targetSlotWidthPx = adjustedSlotWidthPx.roundToInt().coerceAtLeast(1)
    // Slot height is the capped width divided by 1.5 (3:2), and neither side goes below 1 px.
    val targetSlotHeightPx = (targetSlotWidthPx.coerceAtMost(8192) / 1.5f).roundToInt().coerceAtLeast(1)
    // Each side is capped at 8192 px after rounding and the 1 px floor.
    val safeTargetSlotWidth = targetSlotWidthPx.coerceAtMost(8192)
    val safeTargetSlotHeight = targetSlotHeightPx.coerceAtMost(8192)
    Log.d(
        "ContactSheetThumb",
        "buildExportRows photos=${photos.size} stripWidthPx=${stripWidth.toInt()} decodeScaleFactor=$decodeScaleFactor slot=${safeTargetSlotWidth}x${safeTargetSlotHeight} aspect=${"%.3f".format(1.5f)} forceOrientation=$decodeOnly"
    )
    val columns = 6
    val rows = ArrayList<RenderRow>()
    var index = 0
    var loaded = 0
    // The floor of 1 keeps the reported total from being zero, though an empty list never reaches
    // the callback.
    val total = photos.size.coerceAtLeast(1)
    while (index < photos.size) {
        val end = (index + columns).coerceAtMost(photos.size)
        val row: RenderRow = buildList {
            for (i in index until end) {
                // Suspends between loads so cancellation or other coroutines can run mid-row.
                yield()
                val forceOrientation = decodeOnly
                val img = ContactSheetThumbLoader.buildContactSheetThumb(
                    context = context,
                    imageLoader = imageLoader,
                    photo = photos[i],
                    targetWidthPx = safeTargetSlotWidth,
                    targetHeightPx = safeTargetSlotHeight,
                    photoWidth = safeTargetSlotWidth.toFloat(),
                    photoHeight = safeTargetSlotHeight.toFloat(),
                    fitBackground = forceOrientation,
                    heroTransition = perfEnabled,
                    resolvedUrlOverrides = emptyMap()
                )
                add(img)
                loaded++
                onProgress?.invoke(loaded, total)
            }
            // For example, 14 photos give rows of 6, 6 and 2 photos plus 4 nulls.
            while (size < columns) add(null)
        }
        rows.add(row)
        index += columns
    }
    // An empty photo list still yields one row of six nulls.
    if (rows.isEmpty()) rows.add(buildList { repeat(columns) { add(null) } })
    return rows
}
