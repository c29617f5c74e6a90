package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

/**
 * Order item; all fields except [id] are optional.
 */
data class OrderItemDto(
    val id: String,
    val filmInfo: String? = null,
    val filmModelId: String? = null,
    val process: String? = null,
    /** Defaults to 1. */
    val rollCount: Int = 1,
    val skuId: String? = null,
    val priceCents: Int? = null,
    val skuSpecValues: Map<String, String>? = null,
    val productType: String? = null,
    val returnPhotos: List<String>? = null,
    @SerializedName("returnPhotosUrls")
    val returnPhotosUrls: List<String>? = null,
    @SerializedName("secretKeys")
    val secretKeys: List<String>? = null,
    /** Roll UUIDs. */
    @SerializedName("rollUuids")
    val rollUuids: List<String>? = null,
)
