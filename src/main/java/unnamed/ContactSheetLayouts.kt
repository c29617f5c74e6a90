package unnamed

import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.contactSheetStyleStrictLookup

/**
 * Resolves a roll's contact sheet template from its film model's catalog styles: the style for
 * the roll's frame format and size, its layout and background. A style taken from the model's flat
 * fields (no per-format entry) counts as the fallback template.
 */
fun FilmRollViewModel.resolveRollLayout(roll: FilmRollEntity, isPro: Boolean): ContactSheetCatalogResolution {
    val model = FilmRollViewModel.findFilmModel(roll, filmRepository.filmModels.value)
    val format = roll.frameFormat?.trim().orEmpty().ifEmpty { model?.frameFormats?.firstOrNull()?.format?.trim().orEmpty() }
    val lookup = model?.contactSheetStyleStrictLookup(format, roll.frameSize, roll.frameSizeId)
    val style = lookup?.second
    val layout = style?.indexSheetLayout
    return ContactSheetCatalogResolution(
        bound = ContactSheetBoundFormatSize(format, roll.frameSize?.trim()?.ifEmpty { null }),
        catalogStyle = style,
        mergedLayout = layout,
        backgroundUrl = style?.indexSheetBackgroundUrl?.trim()?.ifEmpty { null },
        stripTailCropPx = null,
        gridWidth = null,
        gridHeight = null,
        frameSizeIdForLayout = roll.frameSizeId,
        usesFallbackTemplate = lookup?.first == "flat_model",
        modelIndexSheetLayout = layout,
        frameSizeLayoutSlotsPerRow = layout?.slotsPerRow,
        frameSizeLayoutColumnGap = layout?.columnGap,
        frameSizeLayoutStripTailCropPx = null,
    )
}

/** The catalog template when the roll's style has both a layout and a background, else the film strips. */
fun FilmRollViewModel.getTemplateKind(roll: FilmRollEntity, isPro: Boolean): RenderPipeline =
    if (resolveRollLayout(roll, isPro).hasLayoutAndBackground()) RenderPipeline.TEMPLATE else RenderPipeline.LEGACY
