package com.selrotec.data.remote.sync

/**
 * Push响应
 * 包含每个变更的处理结果
 */
data class PushResponse(
    val results: List<PushResult>,
    val quota: QuotaInfo,
    val serverTime: String,
    // 服务器返回的照片 key 改写列表
    val photoKeyRewrites: List<PhotoKeyRewriteDto>? = null
)
