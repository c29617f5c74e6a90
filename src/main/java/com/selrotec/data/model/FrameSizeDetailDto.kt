package com.selrotec.data.model

import com.google.gson.annotations.JsonAdapter

/**
 * 服务端画幅详情：
 * 降级处理（避免某一个字段返回不规范导致整包解析失败）。
 */
@JsonAdapter(FrameSizeDetailDtoDeserializer::class)
data class FrameSizeDetailDto(
    val id: String? = null,
    val name: String = "",
    val gridWidth: Double? = null,
    val gridHeight: Double? = null,
    val slotsPerRow: Int? = null,
    val columnGap: Double? = null,
    // 单位：像素
    val stripTailCropPx: Double? = null,
    val sortOrder: Int? = null,
)
