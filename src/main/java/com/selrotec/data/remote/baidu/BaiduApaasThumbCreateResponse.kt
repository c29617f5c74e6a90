/*
 * The reply to creating an Apaas thumbnail task: errno, err_msg and show_msg, with the new task's
 * id under data.task_id.
 */
package com.selrotec.data.remote.baidu

import com.google.gson.annotations.SerializedName

data class BaiduApaasThumbCreateResponse(
    val errno: Int? = null,
    @SerializedName("err_msg")
    val errMsg: String? = null,
    @SerializedName("show_msg")
    val showMsg: String? = null,
    val data: Data? = null
) {
    data class Data(
        @SerializedName("task_id")
        val taskId: String? = null
    )
}
