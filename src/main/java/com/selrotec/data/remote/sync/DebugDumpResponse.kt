package com.selrotec.data.remote.sync

/**
 * Dump of a user's cloud film rolls together with their quota.
 */
data class DebugDumpResponse(
    val userId: String,
    val dumpedAt: String,
    val rollCount: Int,
    val filmRolls: List<CloudFilmRollDto>,
    val quota: QuotaInfo,
)
