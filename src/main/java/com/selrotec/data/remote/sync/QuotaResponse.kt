package com.selrotec.data.remote.sync

// ── DTOs ───────────────────────────────────────────────────────────────────────

data class QuotaResponse(
    val usedBytes: Long = 0L,
    val maxBytes: Long = 0L,
    val plan: String = "free",
    val addonBytes: Long = 0L,
    val grantedBytes: Long = 0L,
    val canIndexSync: Boolean = false,
    val overQuota: Boolean = false,
    val gracePeriodDeadline: String? = null,
    val accessRestricted: Boolean = false,
    val expiringSoonAddons: List<ExpiringSoonAddon> = emptyList(),
    val currentTierProductId: String? = null,
    val currentTierLabel: String? = null,
    val tierExpiresAt: String? = null,
    val pendingTierProductId: String? = null,
)
