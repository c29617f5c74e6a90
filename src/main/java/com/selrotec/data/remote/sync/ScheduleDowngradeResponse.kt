/*
 * Reply to a scheduled tier downgrade, where `success` defaults to false and every other field
 * defaults to null.
 */
package com.selrotec.data.remote.sync

data class ScheduleDowngradeResponse(
    val success: Boolean = false,
    val pendingTierProductId: String? = null,
    val pendingTierLabel: String? = null,
    val effectiveAfter: String? = null
)
