/*
 * Holds one page of a file listing, with errno and an optional list of entries.
 */
package com.selrotec.data.remote.baidu

data class BaiduFileListResponse(
    val errno: Int,
    val errmsg: String? = null,
    val list: List<BaiduFile>? = null
)
