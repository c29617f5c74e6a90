package com.selrotec.data.remote.subscription

/** Pro 商品 ID 列表 */
data class ProProductIdsResponse(
    val proProductIds: List<String>,
)
