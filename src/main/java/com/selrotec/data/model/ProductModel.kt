/*
 * Describes a purchasable product: display price text, base price in cents, a type, a day count
 * and the promotion offers that apply to it.
 */
package com.selrotec.data.model

import com.selrotec.data.remote.subscription.PromotionOfferDto

data class ProductModel(
    val id: String,
    val name: String,
    val description: String,
    val priceDisplay: String,
    val type: ProductType,
    val days: Int,
    val marketingCopy: String? = null,
    /** 基础售价（分） */
    val basePriceCents: Int = 0,
    /** 该商品可用的促销优惠 */
    val availableOffers: List<PromotionOfferDto> = emptyList()
)
