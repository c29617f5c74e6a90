package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

/**
 * 프레임 포맷 옵션 카탈로그 매핑 (camelCase / snake_case 키 모두 수용).
 */
data class FrameFormatOptionsCatalogDto(
    @SerializedName("formats") val formats: List<FrameFormatCatalogFormatRowDto> = emptyList(),
    @SerializedName("sizes") val sizes: Map<String, List<String>> = emptyMap(),
    @SerializedName("version") val version: String? = null,
    @SerializedName("sizeDetails") val sizeDetails: Map<String, List<FrameSizeDetailDto>>? = null,
    @SerializedName("size_details") val sizeDetailsSnake: Map<String, List<FrameSizeDetailDto>>? = null,
    @SerializedName("sizeDetailsByCategory") val sizeDetailsByCategory: Map<String, List<FrameSizeDetailDto>>? = null,
    @SerializedName("size_details_by_category") val sizeDetailsByCategorySnake: Map<String, List<FrameSizeDetailDto>>? = null,
    @SerializedName("frameSizeDetails") val frameSizeDetails: Map<String, List<FrameSizeDetailDto>>? = null,
    @SerializedName("frame_size_details") val frameSizeDetailsSnake: Map<String, List<FrameSizeDetailDto>>? = null,
    @SerializedName("sizeDetailsList") val sizeDetailsList: List<FrameSizeDetailDto>? = null,
    @SerializedName("size_details_list") val sizeDetailsListSnake: List<FrameSizeDetailDto>? = null,
)
