package com.selrotec.data.remote.amap

import com.google.gson.annotations.SerializedName

/**
 * 逆地理编码响应数据
 */
data class RegeocodeData(
    @SerializedName("formatted_address")
    val formattedAddress: Any?,  // may be a non-string JSON value

    @SerializedName("addressComponent")
    val addressComponent: AddressComponent?
)
