package com.selrotec.data.remote.sync

/** 胶卷下的存储文件列表 */
data class RollStorageInfo(
    val rollId: String,
    val rollName: String = "",
    val usedBytes: Long = 0,
    val photoCount: Int = 0,
    val indexedOnlyPhotoCount: Int = 0,
    val photos: List<PhotoStorageInfo> = emptyList(),
)
