/*
 * Gson model of a Baidu Xpan operation reply: error code plus optional error and display messages.
 */
package com.selrotec.data.remote.baidu

import com.google.gson.annotations.SerializedName

data class BaiduXpanOperationResponse(
    val errno: Int,
    val errmsg: String? = null,
    @SerializedName("show_msg")
    val showMsg: String? = null
)
