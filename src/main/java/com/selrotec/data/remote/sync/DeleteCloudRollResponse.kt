/*
 * Reports a roll deletion's status, reclaimed bytes (default zero) and quota.
 */
package com.selrotec.data.remote.sync

data class DeleteCloudRollResponse(
    val status: String,
    val bytesReclaimed: Long = 0,
    val quota: QuotaInfo = QuotaInfo()
)
