/*
 * Gson request body that polls an Apaas thumbnail task by its id.
 */
package com.selrotec.data.remote.baidu

import com.google.gson.annotations.SerializedName

data class BaiduApaasThumbQueryRequest(
    @SerializedName("task_id")
    val taskId: String
)
