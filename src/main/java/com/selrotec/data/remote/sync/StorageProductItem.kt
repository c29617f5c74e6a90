package com.selrotec.data.remote.sync

/**
 * Only productId is required; validityDays is nullable, so null is distinct from zero.
 */
data class StorageProductItem(
    val productId: String,
    val label: String = "",
    val priceCents: Int = 0,
    val bytes: Long = 0L,
    val validityDays: Int? = null,
    val tierOrder: Int = 0,
    val marketingCopy: String? = null
)
