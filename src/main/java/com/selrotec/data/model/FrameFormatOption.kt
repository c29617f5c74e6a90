package com.selrotec.data.model

/**
 * 필름 포맷 + 해당 포맷에서 선택 가능한 규격 목록.
 */
data class FrameFormatOption(
    val format: String,
    val sizes: List<String> = emptyList(),
)
