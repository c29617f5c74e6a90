/*
 * Gson-mapped delta page of camera models that implements CatalogDeltaPage, so generic sync code
 * can read its versions, upserts, cursors and flags. The raw tombstones stay in deletes and are
 * reduced to plain ids for the interface.
 */
package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

data class CameraModelsDeltaResponseDto(
    @SerializedName("catalogVersion") override val catalogVersion: String? = null,
    @SerializedName("sortVersion") override val sortVersion: String? = null,
    @SerializedName("fullSyncRequired") override val fullSyncRequired: Boolean = false,
    @SerializedName("upserts") override val upserts: List<CameraModelDto> = emptyList(),
    @SerializedName("deletes") val deletes: List<CatalogTombstoneDto> = emptyList(),
    @SerializedName("nextCursor") override val nextCursor: CatalogSyncCursorDto? = null,
    @SerializedName("baselineCursor") override val baselineCursor: CatalogSyncCursorDto? = null,
    @SerializedName("hasMore") override val hasMore: Boolean = false
) : CatalogDeltaPage<CameraModelDto> {
    /**
     * Recomputed on every read: tombstones with null or blank ids are dropped and the rest are
     * trimmed, so " a1 " becomes "a1".
     */
    override val deleteIds: List<String>
        get() = deletes.toDeleteIds()
}
