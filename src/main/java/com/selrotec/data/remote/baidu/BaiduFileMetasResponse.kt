/*
 * Parsed file-metadata reply: errno code, optional errmsg and optional BaiduFileMeta list.
 */
package com.selrotec.data.remote.baidu

data class BaiduFileMetasResponse(
    val errno: Int,
    val errmsg: String? = null,
    val list: List<BaiduFileMeta>? = null
)
