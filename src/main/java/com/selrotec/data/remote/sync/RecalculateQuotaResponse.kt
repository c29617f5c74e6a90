package com.selrotec.data.remote.sync

/** Response to a quota recalculation. */
data class RecalculateQuotaResponse(
    val status: String,
    val usedBytes: Long = 0,
    val maxBytes: Long = 0,
    val previousUsedBytes: Long = 0,
    val drift: Long = 0,
)
