package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

/** 카탈로그 포맷 행. */
data class FrameFormatCatalogFormatRowDto(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("sortOrder") val sortOrder: Int? = null,
    @SerializedName("sizeMasterCategory") val sizeMasterCategory: String? = null,
)
