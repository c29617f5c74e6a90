/*
 * Holds one page of film model catalog changes (upserted models, tombstone records, paging flags
 * and cursors) and exposes it through the CatalogDeltaPage interface. Gson reads each field from
 * the camelCase JSON key named in its annotation.
 */
package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

/**
 * One page of film model catalog changes.
 */
data class FilmModelsDeltaResponseDto(
    @SerializedName("catalogVersion") override val catalogVersion: String? = null,
    @SerializedName("sortVersion") override val sortVersion: String? = null,
    @SerializedName("fullSyncRequired") override val fullSyncRequired: Boolean = false,
    @SerializedName("upserts") override val upserts: List<FilmModel> = emptyList(),
    @SerializedName("deletes") val deletes: List<CatalogTombstoneDto> = emptyList(),
    @SerializedName("nextCursor") override val nextCursor: CatalogSyncCursorDto? = null,
    @SerializedName("baselineCursor") override val baselineCursor: CatalogSyncCursorDto? = null,
    @SerializedName("frameSizeSliceVersion") override val frameSizeSliceVersion: String? = null,
    @SerializedName("hasMore") override val hasMore: Boolean = false,
) : CatalogDeltaPage<FilmModel> {
    /**
     * This getter has no backing field, so every read converts the tombstone list through
     * toDeleteIds again.
     */
    override val deleteIds: List<String>
        get() = deletes.toDeleteIds()
}
