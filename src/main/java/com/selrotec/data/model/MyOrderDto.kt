/*
 * Holds one order as read from JSON by Gson, which matches each property to the key of the same
 * name. Only id and status are declared non-null; every other property is nullable and defaults to
 * null.
 */
package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

data class MyOrderDto(
    val id: String,
    val orderUuid: String? = null,
    val orderNumber: String? = null,
    val status: String,
    val rawStatus: String? = null,
    val secret: String? = null,
    val trackingNumber: String? = null,
    val returnTrackingNumber: String? = null,
    val logisticsReturnStatus: String? = null,
    val returnShipped: Boolean? = null,
    val photoEvidence: Map<String, String>? = null,
    val returnPhotosUrl: String? = null,
    val returnPhotos: List<String>? = null,
    val returnPhotoNames: List<String>? = null,
    val developmentFilmInfo: String? = null,
    val developmentProcess: String? = null,
    val labId: String? = null,
    val createdAt: String? = null,
    @field:SerializedName("amountCents")
    val amountCents: Int? = null,
    val items: List<OrderItemDto>? = null
)
