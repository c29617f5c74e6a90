package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

/**
 * One page of the film model list.
 */
data class FilmModelsListResponseDto(
    @SerializedName("items") val items: List<FilmModel> = emptyList(),
    @SerializedName("nextCursor") val nextCursor: String? = null,
    @SerializedName("hasMore") val hasMore: Boolean = false,
    @SerializedName("sortVersion") val sortVersion: String? = null,
)
