package com.selrotec.data.model

/** 国家/地区（code、名称、排序） */
data class CountryRegionDto(
    val code: String,
    val name: String,
    val sortOrder: Int? = null
)
