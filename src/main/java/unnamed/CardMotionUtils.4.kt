package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import coil.ImageLoader
import com.selrotec.data.local.entity.FilmRollEntity
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CardMotionUtils {

    /**
     * Renders a contact sheet bitmap for [roll], either through the legacy pipeline or from the
     * catalog template's background and layout.
     *
     * [photoCellCapPx]: optional pixel budget used to estimate the render scale. When null,
     * 24_000_000 px is used; when [outputScale] is above 1.01 the budget is always 36_000_000 px.
     */
    suspend fun renderSheet(
        context: Context,
        imageLoader: ImageLoader,
        photos: List<Photo>,
        roll: FilmRollEntity,
        viewModel: FilmRollViewModel,
        palette: CatalogTemplate,
        quality: RenderQuality,
        photoSource: PhotoSource,
        isActive: Boolean,
        language: String,
        cacheKey: String,
        forceWideFormat: Boolean,
        isPreview: Boolean,
        cropScale: Float,
        fetchOss: Boolean,
        shadowAlpha: Float,
        outputScale: Float,
        renderPipeline: RenderPipeline,
        targetWidthDp: Int,
        exportPhotoSize: Int,
        photoCellCapPx: Int?,
        onProgress: (Int, Int) -> Unit
    ): Bitmap? {
        Log.d(
            "ContactSheetRender",
            "renderContactSheetBitmap pipeline=$renderPipeline photos=${photos.size} roll=${roll.id} " +
                "frameFormat=${roll.frameFormat} frameSize=${roll.frameSize} cropScale=$cropScale"
        )
        val photoSources = viewModel.resolvePhotoSources(photos)
        // The legacy pipeline returns early, so none of the template checks below apply to it.
        if (renderPipeline == RenderPipeline.LEGACY) {
            return renderLegacyContactSheet(
                context,
                imageLoader,
                photos,
                roll,
                viewModel,
                photoSources,
                quality,
                photoSource,
                isActive,
                language,
                cacheKey,
                shadowAlpha,
                outputScale,
                fetchOss,
                onProgress
            )
        }

        val catalogFormat = palette.format
        // Missing template data throws (IllegalArgumentException or IllegalStateException) rather
        // than producing a null bitmap.
        require(palette.isConfigured()) { "catalog template not configured" }
        val mergedLayout = palette.mergedLayout ?: error("catalog layout missing")
        val catalogStyle = palette.catalogStyle ?: error("catalog style missing")
        // The mask layer is drawn only for an active render on a non-fallback template.
        val hasMaskLayer = isActive && !palette.usesFallbackTemplate
        val filmModel = roll.modelId?.let { modelId ->
            viewModel.models.value.firstOrNull { it.id == modelId }
        }
        // This prefers the roll's trimmed frame size. If that is blank, it uses the format's
        // trimmed size, and if both are blank, null.
        val displayFrameSize = (roll.frameSize?.trim() ?: "").ifEmpty {
            catalogFormat.frameSize?.trim()?.takeIf { it.isNotEmpty() }
        }
        ResolutionLog.logResolution(
            roll.id,
            filmModel,
            cacheKey,
            roll.frameFormat,
            roll.frameSize,
            catalogFormat,
            displayFrameSize,
            palette.templateId,
            catalogStyle,
            mergedLayout,
            palette.gridWidth,
            palette.gridHeight,
            palette.tailCrop,
            viewModel.filmRepository.sizeMasterCategoryForFormatName(catalogFormat.formatName),
            palette.styleSource,
            palette.layoutSource,
            palette.resolvedFrom
        )
        val backgroundUrl = palette.backgroundUrl ?: error("catalog background missing")
        val density = context.resources.displayMetrics.density
        val effectiveBackgroundUrl = BackgroundLoader.resolveImageUrl(backgroundUrl, targetWidthDp, density)
        val backgroundSize = BackgroundLoader.probeImageSize(context, viewModel.httpClient, backgroundUrl)

        // When the size probe fails, a 2286 x 581 background is assumed. Every layout value below
        // derives from these numbers.
        val canvasWidth = backgroundSize?.first ?: 2286
        val canvasHeight = backgroundSize?.second ?: 581
        val isStretchedLayout = outputScale > 1.01f
        // Without parentheses this reads as: stretched, else (photoCellCapPx ?: 24_000_000).
        val pixelBudget = if (isStretchedLayout) 36_000_000 else photoCellCapPx ?: 24_000_000
        val tailCrop = clampIndex(palette.tailCrop, canvasWidth)
        val metrics = ColorUtils.computeLayoutMetrics(
            mergedLayout,
            palette.gridWidth,
            palette.gridHeight,
            tailCrop,
            canvasWidth.toFloat(),
            canvasHeight.toFloat(),
            photos.size
        )

        val rowGap = metrics.rowGap
        // The header band scales with the canvas width. At 2286 px wide, the header is about 238.9
        // and the side margin about 36.0, so the band is about 274.8. Added to a target of 1783,
        // that rounds to 2058.
        val headerHeight = 0.104494385f * canvasWidth
        val sideMargin = 0.015730336f * canvasWidth
        val bandHeight = headerHeight + sideMargin
        val gridRows = metrics.rows
        // Each grid row is one full background height, with the rounded row gap between rows only.
        // For 3 rows, a gap of 20.4 and a height of 581, this gives 20 * 2 + 3 * 581 = 1783. With
        // zero rows, max(0, ...) keeps the gap term from going negative.
        val contentHeight = rowGap.roundToInt() * max(0, gridRows - 1) + gridRows * canvasHeight
        // The target is never shorter than one background height, even when there are no rows.
        val targetHeight = max(canvasHeight.toFloat(), ceil(contentHeight.toFloat()))
        val canvasHeightScaled = (targetHeight + bandHeight).roundToInt()

        // Only on screen is the scale capped by display density, with 7168 as the last limit.
        // Export passes no cap and no limit.
        val maxScale = if (isStretchedLayout) Float.MAX_VALUE else density
        val estimatedScale = SelrotecHelpers2.computeScale(
            canvasWidth,
            canvasHeightScaled,
            maxScale,
            pixelBudget,
            if (isStretchedLayout) null else 7168
        )
        // For export, the reference is the background's own width.
        val referenceWidth = if (isStretchedLayout) canvasWidth.toFloat() else availableWidth(context)
        // On screen the scale is capped at six times the available width.
        val renderScale = if (isStretchedLayout) {
            estimatedScale
        } else {
            // For example, a 1080 px available width on a 2286-wide background caps the scale at
            // about 2.83.
            min(estimatedScale, 6f * referenceWidth / canvasWidth)
        }

        // The renderer clamps the scale to 0.01..8, multiplies it by the longer side (at least 1)
        // and adds 5% headroom. The result is kept within 512..8192. For a scale of 1.0 on a
        // 2286-wide background, this is ceil(2400.3) = 2401.
        val decodeMax = if (!isStretchedLayout) {
            min(
                8192,
                max(
                    512,
                    ceil(renderScale.coerceIn(0.01f, 8f) * max(canvasWidth, canvasHeight).coerceAtLeast(1) * 1.05)
                        .toInt()
                )
            )
        } else {
            8192
        }
        val probedWidth = backgroundSize?.first
        val probedHeight = backgroundSize?.second
        // Decoding runs on the IO dispatcher. A null result throws instead of falling back.
        val loadedBackground = withContext(Dispatchers.IO) {
            BackgroundLoader.decodeBackground(
                context,
                imageLoader,
                viewModel.httpClient,
                backgroundUrl,
                decodeMax,
                targetWidthDp,
                density,
                probedWidth,
                probedHeight
            )
        } ?: error("failed to load index sheet background")
        // The query string is dropped and the name is kept to 72 characters for the log line.
        val backgroundFileName = backgroundUrl.substringAfterLast('/').substringBefore('?').take(72)
        // The effective URL feeds only this log flag. Decoding uses backgroundUrl itself.
        val fetchOssResize = effectiveBackgroundUrl.contains("x-oss-process=")
        Log.d(
            "ContactSheetRender",
            "templateBackground probed=${canvasWidth}x$canvasHeight " +
                "decoded=${loadedBackground.width}x${loadedBackground.height} " +
                "file=$backgroundFileName format=${palette.format.formatName} decodeMax=$decodeMax " +
                "scaleEst=${"%.3f".format(renderScale)} screenScale=$density fetchOssResize=$fetchOssResize"
        )

        // The logo is sized against a 2286-wide reference. At that width it takes renderScale
        // unchanged.
        val logoScale = canvasWidth / 2286f * renderScale
        val headerBitmap = withContext(Dispatchers.IO) { loadSheetLogo(context, logoScale) }
        val sheetTypeface = loadBoldTypeface(context)
        val headerSize = if (headerBitmap != null) "${headerBitmap.width}x${headerBitmap.height}" else "null"
        val photoCellWidth = metrics.cellWidth
        val photoCellHeight = metrics.cellHeight
        val photoStep = metrics.columnStep
        val drawColumns = metrics.columns
        // With no columns, the span end stays at the first slot's x. The value is only logged.
        var photoSpanEnd = metrics.firstSlotX
        if (drawColumns > 0) {
            photoSpanEnd = (drawColumns - 1) * photoStep + photoSpanEnd + photoCellWidth
        }
        val styleAssets = withContext(Dispatchers.IO) {
            loadStyleAssets(context, catalogStyle, viewModel.httpClient)
        }

        val formatName = palette.format.formatName
        Log.d(
            "ContactSheetRender",
            "templateLayout roll=${roll.id} size=${roll.frameSize} format=$formatName " +
                "catalogCols=${mergedLayout.slotsPerRow} drawCols=$drawColumns " +
                "layoutFirst=(${mergedLayout.firstSlotX.toInt()},${mergedLayout.firstSlotY.toInt()}) " +
                "layoutCell=${mergedLayout.slotWidth.toInt()}x${mergedLayout.slotHeight.toInt()} " +
                "colGap=${mergedLayout.columnGap.toInt()} " +
                "photoCell=${photoCellWidth.toInt()}x${photoCellHeight.toInt()} photoStep=${photoStep.toInt()} " +
                "grid=${palette.gridWidth?.toInt()}x${palette.gridHeight?.toInt()} " +
                "bgNative=${canvasWidth}x$canvasHeight " +
                "bgDecoded=${loadedBackground.width}x${loadedBackground.height} " +
                "layoutScale=${"%.3f".format(1.0f)} tailCrop=${tailCrop?.toInt()} " +
                "photos=${photos.size} photoSpanEnd\u2248${photoSpanEnd.toInt()}"
        )

        // Export decodes photos at no less than 2048 px. On screen, the size comes from the cell
        // size and renderScale.
        val photoDecodeSize = if (isStretchedLayout) {
            exportPhotoSize.coerceAtLeast(2048)
        } else {
            computeBitmapSize(photoCellWidth, photoCellHeight, renderScale)
        }
        // The budget is logged only for on-screen renders.
        if (!isStretchedLayout) {
            val slotInfo = "${photoCellWidth.toInt()}x${photoCellHeight.toInt()} slot0=lazy"
            val nativeSize = "${canvasWidth}x$canvasHeight"
            RenderBudgetLog.logRenderBudget(
                pixelBudget,
                referenceWidth.roundToInt(),
                estimatedScale,
                renderScale,
                decodeMax,
                photoDecodeSize,
                slotInfo,
                logoScale,
                headerSize,
                "${loadedBackground.width}x${loadedBackground.height}",
                nativeSize,
                (canvasWidth * renderScale).roundToInt()
            )
        }

        val sizeCategory = viewModel.filmRepository.sizeMasterCategoryForFormatName(formatName)
        // 135 rolls whose frame size is marked as wide ("\u5bbd\u5e45") use the wide layout.
        val isWideFormat = forceWideFormat || (
            roll.frameFormat?.trim() == "135" &&
                FrameSizeParser.normalize(roll.frameSize).lowercase(Locale.ROOT)
                    .replace(" ", "")
                    .replace('\u00d7', 'x')
                    .contains("\u5bbd\u5e45")
            )

        // Both branches pass identical arguments except the per-index photo loader, which is
        // called lazily for each slot.
        val rendered = if (!isStretchedLayout) {
            SelrotecHelpers2.renderContactSheet(
                loadedBackground,
                canvasWidth.toFloat(),
                canvasHeight.toFloat(),
                mergedLayout,
                photos.size,
                { index ->
                    loadPreviewPhoto(
                        context, imageLoader, photos, photoSources, index, photoCellWidth,
                        photoCellHeight, outputScale, photoDecodeSize, fetchOss, onProgress
                    )
                },
                catalogStyle,
                formatName,
                palette.gridWidth,
                palette.gridHeight,
                tailCrop,
                quality,
                photoSource,
                hasMaskLayer,
                sizeCategory,
                cropScale,
                headerBitmap,
                sheetTypeface,
                pixelBudget,
                maxScale,
                isWideFormat,
                styleAssets
            )
        } else {
            SelrotecHelpers2.renderContactSheet(
                loadedBackground,
                canvasWidth.toFloat(),
                canvasHeight.toFloat(),
                mergedLayout,
                photos.size,
                { index ->
                    loadExportPhoto(
                        context, imageLoader, photos, photoSources, index, photoCellWidth,
                        photoCellHeight, outputScale, photoDecodeSize, fetchOss, onProgress
                    )
                },
                catalogStyle,
                formatName,
                palette.gridWidth,
                palette.gridHeight,
                tailCrop,
                quality,
                photoSource,
                hasMaskLayer,
                sizeCategory,
                cropScale,
                headerBitmap,
                sheetTypeface,
                pixelBudget,
                maxScale,
                isWideFormat,
                styleAssets
            )
        }
        // The template path never returns null: a missing result throws.
        return rendered ?: error("template render failed")
    }
}
