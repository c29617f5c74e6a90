package com.selrotec.data.remote.subscription

/** Android 用户注册请求 */
data class AndroidUserRegisterRequest(
    val deviceUuid: String,
    val deviceSessionToken: String? = null,
    val bootstrapDeviceId: String? = null,
    val deviceModel: String? = null,
    val osVersion: String? = null,
    val appVersion: String? = null,
    val platform: String = "android",
    val metadata: Map<String, String>? = null
)
