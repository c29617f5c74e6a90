/*
 * Describes a store SPU as parsed by Gson: type, pricing, cover image, optional SKUs and spec
 * ordering. Derived flags read productType and returnBasis, treating null or unknown values as
 * false.
 */
package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

data class LabStoreSpuDto(
    val id: String,
    val name: String,
    @SerializedName("productType")
    val productType: String? = null,
    @SerializedName("allowMultiple")
    val allowMultiple: Boolean? = null,
    @SerializedName("coverImageUrl")
    val coverImageUrl: String? = null,
    @SerializedName("minPriceCents")
    val minPriceCents: Int? = null,
    @SerializedName("skuId")
    val skuId: String? = null,
    @SerializedName("priceCents")
    val priceCents: Int? = null,
    @SerializedName("skus")
    val skus: List<LabSkuInfoDto>? = null,
    @SerializedName("specParamOrder")
    val specParamOrder: List<String>? = null,
    @SerializedName("specOptionOrder")
    val specOptionOrder: Map<String, List<String>>? = null,
    @SerializedName("returnBasis")
    val returnBasis: Boolean? = null
) {
    /** AddOn 服务或多选组 */
    val isAddonService: Boolean
        get() = productType == "ADDON_SERVICE" || productType == "ADDON_SERVICE_MULTI"

    /** 多选组类型 */
    val isAddonServiceMulti: Boolean
        get() = productType == "ADDON_SERVICE_MULTI"

    /** returnBasis 为 true 时成立 */
    val isReturnShippingBasisYes: Boolean
        get() = returnBasis == true
}
