package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

/**
 * 扫码机类型 -> 适配的实验室 SKU 返回
 */
data class SkusByScannerDto(
    @SerializedName("scannerModel") val scannerModel: String,
    val skus: List<LabSkuInfoDto>
)
