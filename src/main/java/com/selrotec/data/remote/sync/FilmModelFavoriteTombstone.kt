/*
 * Gson model of a favorite-deletion entry; each field has a default, and SerializedName pins its
 * JSON key.
 */
package com.selrotec.data.remote.sync

import com.google.gson.annotations.SerializedName

data class FilmModelFavoriteTombstone(
    @SerializedName("modelId") val modelId: String = "",
    @SerializedName("deletionId") val deletionId: String = "",
    @SerializedName("deletedAt") val deletedAt: String = "",
    @SerializedName("restored") val restored: Boolean = false
)
