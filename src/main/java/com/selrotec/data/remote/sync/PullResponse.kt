package com.selrotec.data.remote.sync

import com.google.gson.annotations.SerializedName

/**
 * Pull响应
 * 包含云端最新数据和配额信息
 */
data class PullResponse(
    val filmRolls: List<CloudFilmRollDto>,       // 云端最新版本
    @SerializedName("allActiveRollIds")
    val allActiveRollIds: List<String>? = null,  // 用户全部未删除的 roll id
    val quota: QuotaInfo,                        // 最新配额
    val serverTime: String,                      // 服务器时间
    val hasMore: Boolean                         // 是否还有更多数据
)
