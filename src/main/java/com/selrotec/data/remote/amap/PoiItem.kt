package com.selrotec.data.remote.amap

/**
 * POI 搜索结果
 */
data class PoiItem(
    val id: String,
    val name: String,
    val type: String?,
    val address: Any?, // may be a non-string JSON value
    val location: String?,
    val pname: Any?,
    val cityname: Any?,
    val adname: Any?
)
