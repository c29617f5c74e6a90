/*
 * Holds one page of lab catalog changes read from JSON with Gson, and exposes it through
 * CatalogDeltaPage<Lab> so that sync code can apply the upserts and deletions and then follow the
 * cursors or run a full sync.
 */
package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

data class LabsDeltaResponseDto(
    @SerializedName("catalogVersion") override val catalogVersion: String? = null,
    @SerializedName("sortVersion") override val sortVersion: String? = null,
    @SerializedName("fullSyncRequired") override val fullSyncRequired: Boolean = false,
    @SerializedName("upserts") override val upserts: List<Lab> = emptyList(),
    @SerializedName("deletes") val deletes: List<CatalogTombstoneDto> = emptyList(),
    @SerializedName("nextCursor") override val nextCursor: CatalogSyncCursorDto? = null,
    @SerializedName("baselineCursor") override val baselineCursor: CatalogSyncCursorDto? = null,
    @SerializedName("hasMore") override val hasMore: Boolean = false,
) : CatalogDeltaPage<Lab> {
    /**
     * Recomputed from deletes by toDeleteIds on every read, so callers get plain IDs instead of
     * tombstone objects.
     */
    override val deleteIds: List<String>
        get() = deletes.toDeleteIds()
}
