/*
 * One page of lens models, with a cursor and a more-pages flag.
 */
package com.selrotec.data.model

data class LensModelsListResponseDto(
    val items: List<LensModelDto> = emptyList(),
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
