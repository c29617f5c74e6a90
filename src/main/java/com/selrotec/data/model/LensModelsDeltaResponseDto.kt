/*
 * Carries one page of a lens catalog delta sync. It holds models to insert or update, tombstones
 * for removed entries, and cursors with a hasMore flag for paging.
 */
package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

data class LensModelsDeltaResponseDto(
    @SerializedName("catalogVersion") override val catalogVersion: String? = null,
    @SerializedName("sortVersion") override val sortVersion: String? = null,
    @SerializedName("fullSyncRequired") override val fullSyncRequired: Boolean = false,
    @SerializedName("upserts") override val upserts: List<LensModelDto> = emptyList(),
    @SerializedName("deletes") val deletes: List<CatalogTombstoneDto> = emptyList(),
    @SerializedName("nextCursor") override val nextCursor: CatalogSyncCursorDto? = null,
    @SerializedName("baselineCursor") override val baselineCursor: CatalogSyncCursorDto? = null,
    @SerializedName("hasMore") override val hasMore: Boolean = false
) : CatalogDeltaPage<LensModelDto> {
    /**
     * Presents the tombstones to the CatalogDeltaPage contract as id strings, recomputed on each
     * access.
     */
    override val deleteIds: List<String>
        get() = deletes.toDeleteIds()
}
