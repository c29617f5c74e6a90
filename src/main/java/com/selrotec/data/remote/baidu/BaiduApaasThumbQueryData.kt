package com.selrotec.data.remote.baidu

import com.google.gson.annotations.SerializedName

/**
 * A thumbnail task's state: status 0 means done, with a dlink or the produced file.
 */
data class BaiduApaasThumbQueryData(
    val status: Int? = null,
    val dlink: String? = null,
    @SerializedName("file_info")
    val fileInfo: FileInfo? = null
) {
    data class FileInfo(
        @SerializedName("fs_id")
        val fsId: Long? = null,
        val path: String? = null
    )
}
