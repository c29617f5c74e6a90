/*
 * Holds one page of a plain lab listing, with a string cursor and a hasMore flag for fetching
 * further pages.
 */
package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

data class LabsListResponseDto(
    @SerializedName("items") val items: List<Lab> = emptyList(),
    @SerializedName("nextCursor") val nextCursor: String? = null,
    @SerializedName("hasMore") val hasMore: Boolean = false,
    @SerializedName("sortVersion") val sortVersion: String? = null,
)
