/*
 * Holds per-file metadata, including the download link and thumbnails when they were requested.
 */
package com.selrotec.data.remote.baidu

data class BaiduFileMeta(
    val fs_id: Long,
    val filename: String,
    val size: Long,
    val dlink: String? = null,
    val thumbs: Map<String, String>? = null,
    val width: Int? = null,
    val height: Int? = null
)
