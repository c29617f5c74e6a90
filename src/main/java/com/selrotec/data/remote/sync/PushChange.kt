package com.selrotec.data.remote.sync

/**
 * Push变更
 */
data class PushChange(
    val id: String,                   // filmRoll ID
    val baseVersion: Int,             // 客户端认为的基础版本
    val data: Map<String, Any?>,      // filmRoll数据
    val deleted: Boolean = false      // 是否删除
)
