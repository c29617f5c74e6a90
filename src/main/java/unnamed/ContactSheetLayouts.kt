package unnamed

import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.contactSheetStyleStrictLookup

/**
 * Resolves a roll's contact sheet template from its film model's catalog styles: the style for
 * the roll's frame format and size, its layout and background, with the frame-format catalog's
 * grid, slots, gap and tail crop for that size. A style taken from the model's flat fields (no
 * per-format entry) counts as the fallback template.
 */
fun FilmRollViewModel.resolveRollLayout(roll: FilmRollEntity, isPro: Boolean): ContactSheetCatalogResolution {
    val model = FilmRollViewModel.findFilmModel(roll, filmRepository.filmModels.value)
    val format = roll.frameFormat?.trim().orEmpty().ifEmpty { model?.frameFormats?.firstOrNull()?.format?.trim().orEmpty() }
    val lookup = model?.contactSheetStyleStrictLookup(format, roll.frameSize, roll.frameSizeId)
    val style = lookup?.second
    val layout = style?.indexSheetLayout
    // The frame-format catalog's grid and strip layout for the roll's size (a half frame is 18x24).
    val grid = filmRepository.resolvedFrameSizeGridForRoll(format, roll.frameSize, roll.frameSizeId)
    val sizeLayout = filmRepository.resolvedFrameSizeLayoutForRoll(format, roll.frameSize, roll.frameSizeId)
    return ContactSheetCatalogResolution(
        bound = ContactSheetBoundFormatSize(format, roll.frameSize?.trim()?.ifEmpty { null }),
        catalogStyle = style,
        mergedLayout = sizeLayout?.let { layout?.copy(slotsPerRow = it.first, columnGap = it.second) } ?: layout,
        backgroundUrl = style?.indexSheetBackgroundUrl?.trim()?.ifEmpty { null },
        stripTailCropPx = sizeLayout?.third,
        gridWidth = grid?.first,
        gridHeight = grid?.second,
        frameSizeIdForLayout = roll.frameSizeId,
        usesFallbackTemplate = lookup?.first == "flat_model",
        modelIndexSheetLayout = layout,
        frameSizeLayoutSlotsPerRow = sizeLayout?.first ?: layout?.slotsPerRow,
        frameSizeLayoutColumnGap = sizeLayout?.second ?: layout?.columnGap,
        frameSizeLayoutStripTailCropPx = sizeLayout?.third,
    )
}

/** The catalog template when the roll's style has both a layout and a background, else the film strips. */
fun FilmRollViewModel.getTemplateKind(roll: FilmRollEntity, isPro: Boolean): RenderPipeline =
    if (resolveRollLayout(roll, isPro).hasLayoutAndBackground()) RenderPipeline.TEMPLATE else RenderPipeline.LEGACY
