package com.selrotec.data.remote.sync

/** Speicherquote des Sync-Kontos. */
data class QuotaInfo(
    val usedBytes: Long = 0L,
    val maxBytes: Long = 0L,
    val overQuota: Boolean = false,
    val gracePeriodDeadline: String? = null,   // null when no grace period is set
    val accessRestricted: Boolean = false,
    /** Product id of the active tier. */
    val currentTierProductId: String? = null,
    /** Label of the active tier. */
    val currentTierLabel: String? = null,
    /** When the current tier expires, or null. */
    val tierExpiresAt: String? = null,
    /** Product id of a pending tier change. */
    val pendingTierProductId: String? = null,
)
