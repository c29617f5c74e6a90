/*
 * Gson-mapped deletion marker for one catalog entry, carrying only its id.
 */
package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

data class CatalogTombstoneDto(
    @SerializedName("id") val id: String? = null
)
