/*
 * Holds a payment order as read from JSON with Gson. Every field is nullable and defaults to null,
 * so keys that are absent from a response simply stay null.
 */
package com.selrotec.data.remote.subscription

import com.google.gson.annotations.SerializedName

/**
 * Gson fills tradeNo from either the key tradeNo or the key trade_no; if both appear, the one
 * later in the JSON wins.
 */
data class PaymentOrderDto(
    val orderNo: String? = null,
    val alipayOrderStr: String? = null,
    val amount: String? = null,
    val productName: String? = null,
    val mock: Boolean? = null,
    val sandbox: Boolean? = null,
    val developmentOrderNumber: String? = null,
    val developmentOrderSecret: String? = null,
    val status: String? = null,
    val paidAt: String? = null,
    val productId: String? = null,
    @SerializedName(value = "tradeNo", alternate = ["trade_no"])
    val tradeNo: String? = null,
    val alipayError: String? = null,
    val shippingAddress: String? = null,
    val recipientName: String? = null,
    val phoneNumber: String? = null,
    val createdAt: String? = null,
    val expireAt: String? = null,
)
