package com.selrotec.data.remote.subscription

/**
 * 订阅历史列表项。
 */
data class SubscriptionRecord(
    val id: String,
    val plan: String,
    val status: String,
    val startTime: String,
    val expireTime: String,
    val orderNo: String?,
    val createdAt: String,
    val cancelledAt: String? = null,
    /** 下单时的商品 ID。 */
    val sourceProductId: String? = null,
    /** 可选：来源 Offer ID。 */
    val sourceOfferId: String? = null,
    /** 可选：购买动作。 */
    val purchaseAction: String? = null
)
