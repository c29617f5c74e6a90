package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

/** Delta cursor: `(updatedAt, id)`. */
data class CatalogSyncCursorDto(
    @SerializedName("updatedAt") val updatedAt: String? = null,
    @SerializedName("id") val id: String? = null
)
