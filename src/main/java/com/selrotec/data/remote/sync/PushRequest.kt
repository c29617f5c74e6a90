package com.selrotec.data.remote.sync

/**
 * Push请求
 * 客户端将本地变更推送到服务器
 */
data class PushRequest(
    val changes: List<PushChange>
)
