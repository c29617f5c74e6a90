/*
 * Wraps an optional favorites payload with its update time and version.
 */
package com.selrotec.data.remote.sync

data class FilmModelFavoritesSyncEnvelope(
    val payload: FilmModelFavoritesSyncPayload? = null,
    val updatedAt: String? = null,
    val sourceVersion: Int? = null
)
