package com.selrotec.data.model

/**
 * 卷与订单子项绑定的统一读模型。
 *
 * 所有字段均默认 null。
 */
data class RollCanonicalRollDto(
    val orderId: String? = null,
    val orderUuid: String? = null,
    val orderNumber: String? = null,
    val orderSecret: String? = null,
    val orderItemId: String? = null,
    val rollIndex: Int? = null,
    val rollUuid: String? = null,
    val rollSecret: String? = null,
    val status: String? = null,
    val rawStatus: String? = null,
    val paymentStatus: String? = null,
    val productionStatus: String? = null,
    val logisticsInboundStatus: String? = null,
    val logisticsReturnStatus: String? = null,
    val trackingNumber: String? = null,
    val returnPhotosUrl: String? = null,
    val returnPhotos: List<String>? = null,
    val returnPhotoOriginalUrls: List<String>? = null,
    val returnPhotoNames: List<String>? = null,
    val returnPhotoRotationDegs: List<Int>? = null
)
