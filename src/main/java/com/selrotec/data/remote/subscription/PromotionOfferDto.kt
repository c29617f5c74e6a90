package com.selrotec.data.remote.subscription

/** プロモーションオファーの DTO。 */
data class PromotionOfferDto(
    val id: String,
    val code: String,
    val displayName: String,
    val description: String? = null,
    val kind: String,
    val finalPriceCents: Int,
    val discountCents: Int? = null,
    val discountBps: Int? = null,
    val startAt: String? = null,
    val endAt: String? = null,
    val remainingPerUser: Int? = null,
    val remainingTotal: Int? = null,
    val listedOnPaywall: Boolean? = null,
)
