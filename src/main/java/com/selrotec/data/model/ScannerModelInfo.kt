package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

/**
 * 扫卷机型号信息
 * 用于描述扫卷机的型号特性，包括支持的格式
 */
data class ScannerModelInfo(
    /** 型号 ID */
    val id: String,
    /** 型号名 */
    val name: String,
    /** 该型号支持的格式 */
    @SerializedName("supportedFormats") val supportedFormats: List<String>? = null,
    /** 厂牌 */
    @SerializedName("brand") val brand: String? = null,
    /** 型号名称 */
    @SerializedName("modelName") val modelName: String? = null
)
