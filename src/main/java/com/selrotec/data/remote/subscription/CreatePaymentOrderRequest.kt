/*
 * Request body for creating a payment order: only productId must be given, and every other field
 * has a default, so a caller sets just the fields a given order uses.
 */
package com.selrotec.data.remote.subscription

/**
 * The defaults describe an Android, non-beta client, and each nullable field defaults to null.
 */
data class CreatePaymentOrderRequest(
    val productId: String,
    val clientIsAndroid: Boolean = true,
    val clientIsBetaBuild: Boolean = false,
    val clientFlavor: String? = null,
    val offerCode: String? = null,
    val source: String? = null,
    val itemId: String? = null,
    val items: List<PaymentCreateOrderItemPayload>? = null,
    val developmentFilmInfo: String? = null,
    val developmentProcess: String? = null,
    val phoneNumber: String? = null,
    val labId: String? = null,
    val skuId: String? = null,
    val totalAmountCents: Int? = null,
    val useSandbox: Boolean? = null,
)
