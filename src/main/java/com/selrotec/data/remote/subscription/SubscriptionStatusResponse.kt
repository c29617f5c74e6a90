/*
 * Carries a subscription status: pro flag, plan, time strings, token and numeric server time, plus
 * optional device, error and offer details.
 */
package com.selrotec.data.remote.subscription

/**
 * Callers must pass isPro, plan, expireTime, entitlementToken and serverTime; autoRenew defaults
 * to false, the rest to null.
 */
data class SubscriptionStatusResponse(
    val isPro: Boolean,
    val plan: String?,
    val startTime: String? = null,
    val expireTime: String?,
    val autoRenew: Boolean? = false,
    val entitlementToken: String?,
    val serverTime: Long,
    val accountIsPro: Boolean? = null,
    val deviceAllowed: Boolean? = null,
    val effectiveIsPro: Boolean? = null,
    val code: String? = null,
    val message: String? = null,
    val currentPlan: String? = null,
    val nextActions: List<String>? = null,
    val availableOffers: Map<String, AvailableOfferForAction>? = null,
    val sourceProductId: String? = null,
    val sourceOfferId: String? = null,
    val purchaseAction: String? = null
)
