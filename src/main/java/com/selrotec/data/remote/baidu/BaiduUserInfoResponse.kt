/*
 * Gson model of a Baidu user-info reply: error code, message and optional VIP type.
 */
package com.selrotec.data.remote.baidu

import com.google.gson.annotations.SerializedName

data class BaiduUserInfoResponse(
    val errno: Int = 0,
    val errmsg: String? = null,
    @SerializedName("vip_type")
    val vipType: Int? = null
)
