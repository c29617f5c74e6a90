package com.selrotec.data.remote.subscription

/**
 * 商品列表项（GET api/payment/products）。
 */
data class SubscriptionProductItem(
    val productId: String,
    val name: String,
    val priceCents: Int,
    val plan: String? = null,
    val days: Int = 30,
    val marketingCopy: String? = null,
    val showOnPaywall: Boolean? = null,
    val availableOffers: List<PromotionOfferDto>? = null
)
