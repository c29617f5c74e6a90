package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import coil.ImageLoader
import com.selrotec.data.local.entity.FilmRollEntity
import kotlin.math.max
import kotlin.math.roundToInt

internal object CardMotionUtils {
    /**
     * Equals 96 × 1024 × 1024 bytes; the preview loop below shrinks until the bitmap's byteCount
     * is at or under this.
     */
    private const val PreviewBitmapByteLimit = 100_663_296
    private const val PreviewBitmapDimensionLimit = 7_168
    /**
     * Applied to both width and height of every full render, so previews also start from a sheet
     * no larger than 8192 px per side.
     */
    private const val ExportBitmapDimensionLimit = 8_192

    suspend fun renderSheet(
        context: Context,
        imageLoader: ImageLoader,
        photos: List<RollPhoto>,
        roll: FilmRollEntity?,
        viewModel: FilmRollViewModel,
        template: CatalogTemplate,
        aspectRatio: RenderQuality,
        columns: PhotoSource,
        showFrameNumbers: Boolean,
        showCaptureTime: String,
        showThumbnails: String,
        showCustomFields: Boolean,
        verticalAlignment: Boolean,
        sheetWidth: Float,
        sheetHeight: Boolean,
        pixelsPerInch: Float,
        dateFormat: Float,
        pipeline: RenderPipeline,
        maxBitmapBytes: Int? = null,
        callback: ((Int, Int) -> Unit)? = null,
    ): Bitmap = renderSheetWithLimits(
        context = context,
        imageLoader = imageLoader,
        photos = photos,
        roll = roll,
        viewModel = viewModel,
        template = template,
        aspectRatio = aspectRatio,
        columns = columns,
        showFrameNumbers = showFrameNumbers,
        showCaptureTime = showCaptureTime,
        showThumbnails = showThumbnails,
        showCustomFields = showCustomFields,
        verticalAlignment = verticalAlignment,
        sheetWidth = sheetWidth,
        sheetHeight = sheetHeight,
        pixelsPerInch = pixelsPerInch,
        dateFormat = dateFormat,
        pipeline = pipeline,
        maxWidthPx = ExportBitmapDimensionLimit,
        maxHeightPx = ExportBitmapDimensionLimit,
        maxBitmapBytes = maxBitmapBytes,
        callback = callback,
    )

    suspend fun renderPreviewBitmap(
        context: Context,
        imageLoader: ImageLoader,
        photos: List<RollPhoto>,
        roll: FilmRollEntity?,
        viewModel: FilmRollViewModel,
        template: CatalogTemplate,
        aspectRatio: RenderQuality,
        columns: PhotoSource,
        showFrameNumbers: Boolean,
        showCaptureTime: String,
        showThumbnails: String,
        showCustomFields: Boolean,
        verticalAlignment: Boolean,
        sheetWidth: Float,
        sheetHeight: Boolean,
        pixelsPerInch: Float,
        pipeline: RenderPipeline,
        dateFormat: Boolean,
        callback: (Int, Int) -> Unit,
    ): Bitmap {
        // Preview renders are capped at 24,000,000 bytes, while renderSheet defaults to no byte
        // cap.
        val rendered = renderSheet(
            context = context,
            imageLoader = imageLoader,
            photos = photos,
            roll = roll,
            viewModel = viewModel,
            template = template,
            aspectRatio = aspectRatio,
            columns = columns,
            showFrameNumbers = showFrameNumbers,
            showCaptureTime = showCaptureTime,
            showThumbnails = showThumbnails,
            showCustomFields = showCustomFields,
            verticalAlignment = verticalAlignment,
            sheetWidth = sheetWidth,
            sheetHeight = sheetHeight,
            pixelsPerInch = pixelsPerInch,
            dateFormat = 1f,
            pipeline = pipeline,
            maxBitmapBytes = 24_000_000,
            callback = callback,
        )
        // Captured before `rendered` can be recycled, so the final log still reports the original
        // size.
        val renderedWidth = rendered.width
        val renderedHeight = rendered.height
        val renderedByteCount = rendered.byteCount

        // Keep the longest edge within what a canvas can draw.
        val maxEdge = max(rendered.width, rendered.height)
        val canvasLimitedPreview = if (maxEdge > PreviewBitmapDimensionLimit) {
            // A 10000x5000 render gives scale 0.7168 and becomes 7168x3584.
            val scale = PreviewBitmapDimensionLimit.toFloat() / maxEdge
            val scaledWidth = (rendered.width * scale).roundToInt().coerceAtLeast(1)
            val scaledHeight = (rendered.height * scale).roundToInt().coerceAtLeast(1)
            val capped = try {
                Bitmap.createScaledBitmap(rendered, scaledWidth, scaledHeight, true)
            } catch (e: Throwable) {
                Log.e("ContactSheetScreen", "preview bitmap dimension cap failed", e)
                rendered
            }
            // On failure `capped` is `rendered`, so recycle only a distinct copy; the returned
            // bitmap is never recycled.
            if (capped !== rendered) {
                rendered.recycle()
            }
            capped
        } else {
            rendered
        }

        // Shrink in 3/4 steps until the bitmap fits the byte limit.
        var byteSafePreview = canvasLimitedPreview
        var scaleSteps = 0
        // At 4 bytes per pixel, 7168x7168 is 205,520,896 bytes; two steps give 4032x4032 at
        // 65,028,096 bytes, under the limit.
        while (byteSafePreview.byteCount > PreviewBitmapByteLimit) {
            // Allows at most 16 scaling steps; after that the bitmap is returned even if still
            // over the limit.
            if (scaleSteps++ >= 16) break
            val nextWidth = (byteSafePreview.width * 3 / 4).coerceAtLeast(1)
            val nextHeight = (byteSafePreview.height * 3 / 4).coerceAtLeast(1)
            // Only a 1x1 bitmap stops shrinking, so this ends a loop that would make no progress.
            if (nextWidth == byteSafePreview.width && nextHeight == byteSafePreview.height) break
            val next = try {
                Bitmap.createScaledBitmap(byteSafePreview, nextWidth, nextHeight, true)
            } catch (e: Throwable) {
                Log.e("ContactSheetScreen", "preview bitmap scale step failed", e)
                // Keeps the current bitmap as is, even if it is still over the byte limit.
                break
            }
            if (next != byteSafePreview) {
                byteSafePreview.recycle()
            }
            byteSafePreview = next
        }

        // True if either the dimension cap or the byte loop changed the bitmap.
        val appliedSafetyScale = byteSafePreview.width != renderedWidth ||
            byteSafePreview.height != renderedHeight ||
            byteSafePreview.byteCount != renderedByteCount
        Log.i(
            "ContactSheetIndex",
            "previewBitmapReady rendered=${renderedWidth}x${renderedHeight} " +
                "bytes=${renderedByteCount} final=${byteSafePreview.width}x${byteSafePreview.height} " +
                "bytes=${byteSafePreview.byteCount} canvasLimitDownscale=$appliedSafetyScale",
        )
        return byteSafePreview
    }

}
