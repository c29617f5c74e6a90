package com.selrotec.data.repository

import javax.inject.Singleton

/**
 * The injector creates one shared instance, so every caller gets the same repository.
 */
@Singleton
class FilmRepository {

    // Cursor and version markers of the catalog sync.
    data class CatalogSyncState(
        val cursorUpdatedAt: String? = null,
        val cursorId: String? = null,
        val catalogVersion: String? = null,
        val sortVersion: String? = null
    )
}
