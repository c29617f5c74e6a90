package com.selrotec.data.remote.sync

// ==================== Storage API 数据类 ====================

/**
 * 照片存储信息
 */
data class PhotoStorageInfo(
    val photoId: String,
    val fileName: String = "",
    val fileSize: Long = 0,
    val cloudKey: String? = null
)
