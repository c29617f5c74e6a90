package com.selrotec.data.remote.subscription

/** 绑定手机号响应 */
data class BindPhoneResponse(val success: Boolean, val user: UserInfo)
