package com.selrotec.data.remote.sync

/** Quote mit verbleibenden Bytes */
data class QuotaInfoWithRemaining(
    val usedBytes: Long = 0L,
    val maxBytes: Long = 0L,
    val remainingBytes: Long = 0L,
)
