package com.selrotec.data.remote.sync

/**
 * 单个变更的处理结果
 */
data class PushResult(
    val id: String,                           // filmRoll ID
    val status: String,                       // 处理状态
    val serverVersion: Int? = null,           // 服务器版本
    val serverData: CloudFilmRollDto? = null, // 服务器数据
    val operation: String? = null,            // 操作类型
    val errorCode: String? = null,            // 错误码
    val message: String? = null               // 错误消息
)
