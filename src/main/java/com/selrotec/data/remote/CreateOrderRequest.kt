/*
 * Holds the data for an order-creation request; the client flags default to a non-beta Android
 * build and all other fields default to null.
 */
package com.selrotec.data.remote

data class CreateOrderRequest(
    val clientIsAndroid: Boolean = true,
    val clientIsBetaBuild: Boolean = false,
    val developmentFilmInfo: String? = null,
    val developmentProcess: String? = null,
    val phoneNumber: String? = null,
    val items: List<CreateOrderItemPayload>? = null,
    val labId: String? = null,
    val skuId: String? = null,
)
