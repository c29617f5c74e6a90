package com.selrotec.data.remote.sync

/** 胶卷列表上报请求 */
data class RollReportRequest(
    val rolls: List<RollReportItem>,
)
