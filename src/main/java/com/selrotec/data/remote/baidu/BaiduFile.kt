/*
 * Maps one entry of a file listing, where an isdir value of 1 marks a folder, read through
 * isDirectory.
 */
package com.selrotec.data.remote.baidu

data class BaiduFile(
    val fs_id: Long,
    val path: String,
    val server_filename: String,
    val isdir: Int,
    val size: Long,
    val server_mtime: Long = 0,
    val server_ctime: Long = 0,
    val thumbs: Map<String, String>? = null
) {
    val isDirectory: Boolean get() = isdir == 1
}
