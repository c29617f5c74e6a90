package com.selrotec.data.remote.sync

/** 胶卷列表上报响应 */
data class RollReportResponse(
    val status: String,
    val totalCount: Int = 0,
    val syncEnabledCount: Int = 0,
)
