/*
 * Favorite model ids plus their tombstones; both lists default to empty and sourceVersion defaults
 * to 1.
 */
package com.selrotec.data.remote.sync

import com.google.gson.annotations.SerializedName

data class FilmModelFavoritesSyncPayload(
    @SerializedName("modelIds") val modelIds: List<String> = emptyList(),
    @SerializedName("tombstones") val tombstones: List<FilmModelFavoriteTombstone> = emptyList(),
    @SerializedName("sourceVersion") val sourceVersion: Int = 1
)
