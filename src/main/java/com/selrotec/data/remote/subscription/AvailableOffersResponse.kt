package com.selrotec.data.remote.subscription

/** 用户可用促销活动 */
data class AvailableOffersResponse(
    val productId: String,
    val basePriceCents: Int,
    val offers: List<PromotionOfferDto>
)
