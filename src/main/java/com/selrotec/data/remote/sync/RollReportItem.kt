package com.selrotec.data.remote.sync

/** 单卷项目信息 */
data class RollReportItem(
    val id: String,
    val name: String,
    val filmModel: String?,
    val photoCount: Int,
    val cloudSyncEnabled: Boolean,
    val createdAt: String,
    /** 该卷下的照片列表（可选，默认空列表） */
    val photos: List<RollReportPhotoItem> = emptyList(),
)
