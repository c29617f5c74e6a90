package unnamed

import android.graphics.Bitmap
import android.util.Log

/**
 * Logs how the contact-sheet preview bitmap is fitted into its cell, under the ContactSheetIndex
 * tag. Sizes are truncated to whole pixels.
 */
class PreviewFitLogger(
    private val bitmap: Bitmap,
    private val drawWidth: Float,
    private val drawHeight: Float,
    private val viewportWidth: Float,
    private val viewportHeight: Float
) {
    fun log() {
        Log.i(
            "ContactSheetIndex",
            "previewFit bmp=${bitmap.width}x${bitmap.height} draw=${drawWidth.toInt()}x${drawHeight.toInt()} viewport=${viewportWidth.toInt()}x${viewportHeight.toInt()}"
        )
    }
}
