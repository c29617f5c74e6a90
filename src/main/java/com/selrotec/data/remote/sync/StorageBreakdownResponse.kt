/*
 * Storage usage totals with per-roll entries, where missing values default to zero or an empty
 * list.
 */
package com.selrotec.data.remote.sync

data class StorageBreakdownResponse(
    val totalUsedBytes: Long = 0L,
    val maxBytes: Long = 0L,
    val rolls: List<RollStorageInfo> = emptyList()
)
