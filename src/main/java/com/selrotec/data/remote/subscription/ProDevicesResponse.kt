package com.selrotec.data.remote.subscription

/** Pro 设备列表 */
data class ProDevicesResponse(
    val maxProDevices: Int? = null,
    val devices: List<ProDeviceInfo> = emptyList(),
)
