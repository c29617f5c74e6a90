package com.selrotec.data.remote.sync

import com.selrotec.data.remote.subscription.PromotionOfferDto

// ── Upgrade price ────────────────────────────────────────────────────────────

data class UpgradePriceResponse(
    val targetProductId: String = "",
    val targetLabel: String = "",
    val targetBytes: Long = 0L,
    /** Full new tier price in cents. */
    val fullPriceCents: Int = 0,
    /** Upgrade cost in cents. */
    val upgradePriceCents: Int = 0,
    /** Base price in cents. */
    val basePriceCents: Int = 0,
    val isUpgrade: Boolean = false,
    val isDowngrade: Boolean = false,
    val isSameTier: Boolean = false,
    val currentTierProductId: String? = null,
    val currentTierExpiresAt: String? = null,
    val availableOffers: List<PromotionOfferDto> = emptyList(),
)
