/*
 * Gson-mapped page of a plain camera model listing, paged by a string cursor and hasMore rather
 * than the delta sync's updatedAt/id cursor.
 */
package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

data class CameraModelsListResponseDto(
    @SerializedName("items")
    val items: List<CameraModelDto> = emptyList(),
    @SerializedName("nextCursor")
    val nextCursor: String? = null,
    @SerializedName("hasMore")
    val hasMore: Boolean = false,
    @SerializedName("sortVersion")
    val sortVersion: String? = null
)
