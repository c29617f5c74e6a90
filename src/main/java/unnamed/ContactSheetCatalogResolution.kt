package unnamed

import com.selrotec.data.model.FilmModelCatalogContactSheetStyle
import com.selrotec.data.model.IndexSheetLayoutSpec

/**
 * 联系表目录解析的结果。
 */
public data class ContactSheetCatalogResolution(
    public val bound: ContactSheetBoundFormatSize,
    val catalogStyle: FilmModelCatalogContactSheetStyle?,
    val mergedLayout: IndexSheetLayoutSpec?,
    val backgroundUrl: String?,
    val stripTailCropPx: Double?,
    val gridWidth: Double?,
    val gridHeight: Double?,
    val frameSizeIdForLayout: String?,
    val usesFallbackTemplate: Boolean,
    val modelIndexSheetLayout: IndexSheetLayoutSpec?,
    val frameSizeLayoutSlotsPerRow: Int?,
    val frameSizeLayoutColumnGap: Double?,
    val frameSizeLayoutStripTailCropPx: Double?,
) {
    /** 同时具备合并后的布局和非空白的背景地址时为 true */
    fun hasLayoutAndBackground(): Boolean = mergedLayout != null && !backgroundUrl.isNullOrBlank()
}
