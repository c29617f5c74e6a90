/*
 * Common view of one catalog delta page, so sync code can read upserts, deleted ids, cursors and
 * the full-resync flag for any entity type.
 */
package com.selrotec.data.model

/** Shared read model for catalog delta pages. */
interface CatalogDeltaPage<T> {
    val catalogVersion: String?
    val sortVersion: String?
    val frameSizeSliceVersion: String? get() = null
    val fullSyncRequired: Boolean
    val upserts: List<T>
    val deleteIds: List<String>
    val nextCursor: CatalogSyncCursorDto?
    val baselineCursor: CatalogSyncCursorDto?
    val hasMore: Boolean
}
