package unnamed

import android.graphics.Bitmap
import android.util.Log

fun logPreviewFit(
    bitmap: Bitmap,
    containerWidth: Float,
    baseImageHeight: Float,
    viewportWidth: Float,
    viewportHeight: Float,
) {
    val bitmapWidth = bitmap.width
    val bitmapHeight = bitmap.height
    // A bitmap without width reports a scale of 0.
    val fitScale = if (bitmapWidth > 0) containerWidth / bitmapWidth else 0f
    // Within 2% of 1 counts as neither: a 1080 container over a 540-wide bitmap gives 2.0, so
    // upscale; a zero-width bitmap's 0 logs downscale=true.
    val upscaled = fitScale > 1.02f
    val downscaled = fitScale < 0.98f
    Log.i(
        "ContactSheetIndex",
        "previewDisplayFit bmp=${bitmapWidth}x${bitmapHeight} " +
            "containerW=${containerWidth.toInt()} " +
            "baseImageH=${baseImageHeight.toInt()} " +
            "viewport=${viewportWidth.toInt()}x${viewportHeight.toInt()} " +
            "fitScale=${String.format("%.4f", fitScale)} " +
            "upscale=$upscaled downscale=$downscaled " +
            "secure=false",
    )
}
