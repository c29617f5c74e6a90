/*
 * Request body carrying one favorites payload, which cannot be null.
 */
package com.selrotec.data.remote.sync

data class FilmModelFavoritesSyncPutRequest(
    val payload: FilmModelFavoritesSyncPayload
)
