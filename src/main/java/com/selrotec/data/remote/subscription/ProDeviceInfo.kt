package com.selrotec.data.remote.subscription

/** 单设备信息 */
data class ProDeviceInfo(
    val id: String,
    val deviceUuid: String,
    val deviceModel: String? = null,
    val osVersion: String? = null,
    val lastActiveAt: String? = null,
    val proAllowed: Boolean = false,
    val proAllowedAt: String? = null,
)
