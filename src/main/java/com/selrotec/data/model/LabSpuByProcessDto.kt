/*
 * Holds one SPU summary, optional spec parameter and option ordering, and its SKUs grouped per
 * scanner, for Gson deserialization.
 */
package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

data class LabSpuByProcessDto(
    val spu: LabSpuSummaryDto,
    @SerializedName("specParamOrder")
    val specParamOrder: List<String>? = null,
    @SerializedName("specOptionOrder")
    val specOptionOrder: Map<String, List<String>>? = null,
    @SerializedName("skusByScanner")
    val skusByScanner: List<SkusByScannerDto>
)
