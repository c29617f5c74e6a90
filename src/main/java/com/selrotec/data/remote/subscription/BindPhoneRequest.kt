package com.selrotec.data.remote.subscription

/** 绑定手机号请求 */
data class BindPhoneRequest(val phone: String, val code: String)
