/*
 * Holds one product's base price in cents, optional details and its promotion offers, which
 * default to empty.
 */
package com.selrotec.data.remote.subscription

data class AvailableOfferForAction(
    val productId: String,
    val productName: String? = null,
    val basePriceCents: Int,
    val days: Int? = null,
    val plan: String? = null,
    val offers: List<PromotionOfferDto> = emptyList()
)
