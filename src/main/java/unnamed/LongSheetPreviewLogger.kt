/*
 * Writes one info log line for a long-sheet preview with the bitmap pixel size, base and viewport
 * sizes, and the long flag.
 */
package unnamed

import android.graphics.Bitmap
import android.util.Log

class LongSheetPreviewLogger(
    private val bitmap: Bitmap,
    baseWidth: Float,
    baseHeight: Float,
    viewportWidth: Float,
    viewportHeight: Float,
    private val isLong: Boolean
) {
    private val baseHeight = baseHeight
    private val viewportHeight = viewportHeight
    private val baseWidth = baseWidth
    private val viewportWidth = viewportWidth
    fun log() {
        // overflowY is base height minus viewport height, truncated by toInt. For example, 3000.7
        // minus 1200 logs 1800. It is negative when the viewport is taller. The scroll, inset and
        // secure fields are fixed text.
        Log.i(
            "ContactSheetIndex",
            "previewLongSheet bmp=${bitmap.width}x${bitmap.height} base=${baseWidth.toInt()}x${baseHeight.toInt()} viewport=${viewportWidth.toInt()}x${viewportHeight.toInt()} overflowY=${(baseHeight - viewportHeight).toInt()} isLong=$isLong scroll=0/0 scrollInsetPx=0 secure=false"
        )
    }
}
