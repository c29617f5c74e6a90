/*
 * Response pairing a favorites payload with its updatedAt string; neither can be null.
 */
package com.selrotec.data.remote.sync

data class FilmModelFavoritesSyncPutResponse(
    val updatedAt: String,
    val payload: FilmModelFavoritesSyncPayload
)
