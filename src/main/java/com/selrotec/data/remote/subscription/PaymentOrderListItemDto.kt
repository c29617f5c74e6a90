package com.selrotec.data.remote.subscription

/** 订单列表项 */
data class PaymentOrderListItemDto(
    val id: String? = null,
    val orderNo: String? = null,
    val productId: String? = null,
    val productName: String? = null,
    val amount: Int? = null,
    val status: String? = null,
    val amountYuan: String? = null,
    val expireAt: String? = null,
    val createdAt: String? = null,
)
