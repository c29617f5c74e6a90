/*
 * Gson request body asking Apaas to make a thumbnail of one file and store it at a save path.
 */
package com.selrotec.data.remote.baidu

import com.google.gson.annotations.SerializedName

data class BaiduApaasThumbCreateRequest(
    val width: Int,
    val height: Int,
    val quality: Int,
    @SerializedName("fs_id")
    val fsId: String,
    @SerializedName("save_path")
    val savePath: String
)
