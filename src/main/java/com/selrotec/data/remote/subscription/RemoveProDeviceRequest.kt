package com.selrotec.data.remote.subscription

/** Pro デバイス登録の削除リクエスト */
data class RemoveProDeviceRequest(
    val deviceUuid: String,
)
