package com.selrotec.data.remote.sync

/** Request body for scheduling a downgrade. */
data class ScheduleDowngradeRequest(
    val targetProductId: String,
)
