package com.selrotec.data.remote.sync

/** 照片信息 */
data class RollReportPhotoItem(
    val id: String,
    val sizeBytes: Long = 0,
    val importSource: String? = null,
)
