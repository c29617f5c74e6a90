package com.selrotec.data.repository

import android.content.SharedPreferences
import com.selrotec.data.model.CatalogDeltaPage
import com.selrotec.data.remote.ApiBackendSettings
import javax.inject.Inject
import javax.inject.Singleton
import unnamed.AppUtils2
import unnamed.StringFormatter

// Reads the stored frame-format slice version and runs the paged catalog delta sync, then saves
// the sync state and returns the merged catalog. Also holds the URL and trimming helpers.
// Members used here but declared in other parts of the class:
//   private fun readCatalogSyncState(keys: CatalogSyncKeys): CatalogSyncState
//   private suspend fun refreshFrameFormatSliceIfStale(remoteVersion: String?)
//   private fun saveCatalogSyncState(keys: CatalogSyncKeys, state: CatalogSyncState)
//   class CatalogSyncKeys
//   class CatalogSyncState
@Singleton
class FilmRepository @Inject constructor(
    private val apiBackendSettings: ApiBackendSettings,
    private val prefs: SharedPreferences,
) {
    private val KEY_FRAME_FORMAT_SLICE_VERSION: String
    private val MAX_CATALOG_SYNC_PAGES: Int

    /**
     * A blank stored value reads as no version.
     */
    private fun storedFrameFormatSliceVersion(): String? =
        prefs.getString(KEY_FRAME_FORMAT_SLICE_VERSION, null)?.trim()?.takeIf { it.isNotEmpty() }

    private suspend fun <T> syncCatalogDelta(
        current: List<T>,
        idOf: (T) -> String,
        keys: CatalogSyncKeys,
        fetchFull: suspend () -> List<T>,
        fetchPage: suspend (CatalogSyncState) -> CatalogDeltaPage<T>,
        normalize: (List<T>) -> List<T> = { it },
    ): List<T> {
        var merged = current
        var syncState = readCatalogSyncState(keys)
        // Holds the last non-blank slice version seen on any page. It stays null if no page
        // reported one.
        var sliceVersion: String? = null
        var pagesFetched = 0
        var page = fetchPage(syncState)

        while (true) {
            // Counted before the cap check, so with a cap of 3 the loop stops after the third
            // page.
            pagesFetched++
            page.frameSizeSliceVersion?.trim()?.takeIf { it.isNotEmpty() }?.let { v ->
                sliceVersion = v
            }

            // A full-sync page discards any deltas merged so far and returns the full fetch. Only
            // the baseline cursor and the versions are stored.
            if (page.fullSyncRequired) {
                val fullItems = fetchFull()
                val baselineUpdatedAt = page.baselineCursor?.updatedAt
                val baselineId = page.baselineCursor?.id
                // The baseline cursor is only kept when both its timestamp and id are present.
                val baseline = baselineUpdatedAt?.trim()?.takeIf { it.isNotEmpty() }?.let { fullCursor ->
                    baselineId?.trim()?.takeIf { it.isNotEmpty() }?.let { fullId -> fullCursor to fullId }
                }
                saveCatalogSyncState(
                    keys,
                    CatalogSyncState(
                        baseline?.first,
                        baseline?.second,
                        page.catalogVersion.trimmedOrNull(),
                        page.sortVersion.trimmedOrNull(),
                    ),
                )
                refreshFrameFormatSliceIfStale(sliceVersion)
                return normalize(fullItems)
            }

            val upserts = page.upserts
            merged = AppUtils2.mergeByKey(merged, upserts, page.deleteIds, idOf)
            var cursor = page.nextCursor?.updatedAt?.trimmedOrNull()
            var cursorId = page.nextCursor?.id?.trimmedOrNull()
            // Versions omitted by a page keep the previously stored values rather than being
            // cleared.
            val catalogVer = page.catalogVersion.trimmedOrNull()
                ?: syncState.catalogVersion
            val sortVer = page.sortVersion.trimmedOrNull()
                ?: syncState.sortVersion
            syncState = CatalogSyncState(
                cursor,
                cursorId,
                catalogVer,
                sortVer,
            )

            // Stops when the server reports no more pages, when either cursor part is missing, or
            // at the page cap. The state is saved in every case, so a capped run resumes from this
            // cursor next time.
            if (!page.hasMore || cursor.isNullOrBlank() || cursorId.isNullOrBlank() || pagesFetched >= MAX_CATALOG_SYNC_PAGES) {
                saveCatalogSyncState(keys, syncState)
                refreshFrameFormatSliceIfStale(sliceVersion)
                return normalize(merged)
            }

            page = fetchPage(syncState)
        }
    }

    private fun String?.toAbsoluteUrl(): String? {
        if (this.isNullOrBlank()) return null
        val base = apiBackendSettings.effectiveApiOrigin()
        // Values starting with "http" (including "https") are kept as-is. Others are joined to the
        // effective API origin.
        return if (this.startsWith("http")) this else StringFormatter.joinUrl(base, this)
    }

    private fun String?.trimmedOrNull(): String? =
        this?.trim()?.takeIf { it.isNotEmpty() }
}
