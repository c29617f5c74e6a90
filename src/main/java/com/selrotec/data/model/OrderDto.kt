package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

// ==================== 订单 ====================

data class OrderDto(
    val id: String,
    val orderUuid: String? = null,
    val status: String,
    // rawStatus（原始状态）
    @SerializedName("rawStatus") val rawStatus: String? = null,
    val secret: String? = null,
    // photoEvidence（照片 URL）
    @SerializedName("photoEvidence") val photoEvidence: Map<String, String>? = null,
    @SerializedName("returnPhotosUrl") val returnPhotosUrl: String? = null,
    // 物流单号
    val trackingNumber: String? = null,
    val returnTrackingNumber: String? = null,
    @SerializedName("logisticsReturnStatus") val logisticsReturnStatus: String? = null,
    val returnShipped: Boolean? = null,
    val orderNumber: String? = null,
    val returnPhotos: List<String>? = null,
    @SerializedName("amountCents") val amountCents: Int? = null,
    // 订单明细项
    val items: List<OrderItemDto>? = null,
    @SerializedName("developmentProcess") val developmentProcess: String? = null
)
